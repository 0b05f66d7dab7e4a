package com.renberel.mapajury

import com.renberel.mapajury.tracking.TrackRecorder
import org.osmdroid.views.overlay.Polyline

/**
 * Data class do przechowywania zapisanych tras
 */
data class SavedTrack(
    val id: String,
    val name: String,
    val points: List<TrackRecorder.TrackPoint>,
    val startTime: Long,
    val endTime: Long?,
    val totalDistance: Double,
    val color: Int = android.graphics.Color.BLUE,
    var polyline: Polyline? = null
)
