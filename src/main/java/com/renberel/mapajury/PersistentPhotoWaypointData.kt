/*
 * Stores a photo waypoint's position, timestamp, description and the file paths of its photos.
 */
package com.renberel.mapajury

data class PersistentPhotoWaypointData(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val photoPaths: List<String>,  // ścieżki do plików
    val description: String = ""
)
