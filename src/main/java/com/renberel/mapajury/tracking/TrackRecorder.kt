/*
 * Collects location fixes into one in-memory track at a time, keeping a fix only if it is far
 * enough in time and space from the last kept one. startRecording creates the Track and sets the
 * flags. addPoint filters and appends fixes while recording and not paused. pauseRecording and
 * resumeRecording toggle the pause flag on both the recorder and the track. stopRecording stamps
 * the end time, clears all state and hands the finished track back; addPoint calls before start,
 * after stop or while paused are ignored.
 */
package com.renberel.mapajury.tracking

import android.location.Location
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Records GPS tracks (slad - track in Polish)
 */
class TrackRecorder {

    companion object {
        private const val TAG = "TrackRecorder"
        const val MIN_DISTANCE_METERS = 5.0 // Minimum distance between points
        const val MIN_TIME_MS = 3000L // Minimum time between points (3 seconds)
    }

    data class TrackPoint(
        val latitude: Double,
        val longitude: Double,
        val altitude: Double?,
        val timestamp: Long,
        val accuracy: Float?
    )

    /**
     * The points list is mutated directly by addPoint, and totalDistance holds the sum of the gaps
     * between consecutive kept points only.
     */
    data class Track(
        val id: String = java.util.UUID.randomUUID().toString(),
        val name: String,
        val points: MutableList<TrackPoint> = mutableListOf(),
        val startTime: Long = System.currentTimeMillis(),
        var endTime: Long? = null,
        var isPaused: Boolean = false,
        var totalDistance: Double = 0.0
    )

    private var currentTrack: Track? = null
    private var isRecording = false
    private var isPaused = false
    private var recordingJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    fun getCurrentTrack(): Track? = currentTrack
    fun isRecording(): Boolean = isRecording
    fun isPaused(): Boolean = isPaused

    /**
     * Start recording a track
     */
    fun startRecording(trackName: String? = null): Track {
        if (isRecording) {
            Log.w(TAG, "Recording already in progress")
            // isRecording and currentTrack are set together and cleared together, so the track is
            // non-null here and the existing track is returned instead of a new one.
            return currentTrack!!
        }

        // When no name is given, the current local time, formatted to the minute in the device's
        // default locale, becomes part of the name.
        val name = trackName ?: "Ślad ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date())}"
        currentTrack = Track(name = name)
        isRecording = true
        isPaused = false

        Log.d(TAG, "Started recording track: $name")
        return currentTrack!!
    }

    /**
     * Add a point to the current track
     */
    fun addPoint(location: Location) {
        if (currentTrack == null || !isRecording || isPaused) return

        val point = TrackPoint(
            latitude = location.latitude,
            longitude = location.longitude,
            altitude = if (location.hasAltitude()) location.altitude else null,
            timestamp = location.time,
            accuracy = if (location.hasAccuracy()) location.accuracy else null
        )

        val track = currentTrack!!

        // The first fix is kept unconditionally, since there is nothing yet to measure against.
        if (track.points.isEmpty()) {
            // First point
            track.points.add(point)
            Log.d(TAG, "Added first point to track")
            return
        }

        val lastPoint = track.points.last()
        // The difference is measured from the last kept point, not the last received fix. A fix
        // stamped earlier than that point gives a negative value and is dropped by the time check.
        val timeSinceLastPoint = point.timestamp - lastPoint.timestamp

        // Check minimum time threshold
        if (timeSinceLastPoint < MIN_TIME_MS) {
            return
        }

        // Calculate distance
        val distance = calculateDistance(lastPoint, point)

        // Check minimum distance threshold
        if (distance < MIN_DISTANCE_METERS) {
            return
        }

        // Add point
        track.points.add(point)
        track.totalDistance += distance

        Log.d(TAG, "Added point to track. Total points: ${track.points.size}, distance: ${distance} m")
    }

    /**
     * Pause recording
     */
    fun pauseRecording() {
        if (isRecording && !isPaused) {
            isPaused = true
            // This keeps the track's own flag in step, so a holder of the Track object sees the
            // same pause state.
            currentTrack?.isPaused = true
            Log.d(TAG, "Track recording paused")
        }
    }

    /**
     * Resume recording
     */
    fun resumeRecording() {
        if (isRecording && isPaused) {
            isPaused = false
            currentTrack?.isPaused = false
            Log.d(TAG, "Track recording resumed")
        }
    }

    /**
     * Stop recording and return the completed track
     */
    fun stopRecording(): Track? {
        if (!isRecording) return null

        val track = currentTrack
        // The same Track object is returned, so its endTime and points are the ones already built
        // up during recording.
        track?.endTime = System.currentTimeMillis()

        isRecording = false
        isPaused = false
        currentTrack = null

        Log.d(TAG, "Stopped recording. Points: ${track?.points?.size}, Distance: ${track?.totalDistance}m")
        return track
    }

    /**
     * Calculate distance between two points in meters
     */
    private fun calculateDistance(point1: TrackPoint, point2: TrackPoint): Double {
        val results = FloatArray(1)
        Location.distanceBetween(
            point1.latitude, point1.longitude,
            point2.latitude, point2.longitude,
            results
        )
        // Location.distanceBetween writes the distance in meters into the first array slot.
        return results[0].toDouble()
    }

    /**
     * Clean up resources
     */
    fun cleanup() {
        recordingJob?.cancel()
        scope.cancel()
    }
}
