/*
 * Stores a named waypoint's coordinates, timestamp and optional description.
 */
package com.renberel.mapajury

data class PersistentWaypointData(
	val id: String,
    val name : String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val description: String? = null
)
