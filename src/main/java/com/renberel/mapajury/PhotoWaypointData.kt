package com.renberel.mapajury

import org.osmdroid.views.overlay.Marker

/**
 * Data class do przechowywania waypointów ze zdjęciami
 */
data class PhotoWaypointData(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val marker: Marker,
    val photoPaths: List<String>, // Ścieżki do zdjęć
    val description: String = ""
)
