package com.renberel.mapajury

import org.osmdroid.views.overlay.Marker

/**
 * Data class do przechowywania waypointów
 */
data class WaypointData(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val marker: Marker
)
