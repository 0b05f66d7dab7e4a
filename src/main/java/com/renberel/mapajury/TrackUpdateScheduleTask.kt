/*
 * Updates the track from GPS on the activity's UI thread, then schedules its own next run, so each
 * run chains the following one.
 */
package com.renberel.mapajury

import java.util.TimerTask

/**
 * TimerTask that updates the track
 */
class TrackUpdateScheduleTask(private val activity: MainActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.updateTrackFromGPS()
            MainActivity.startTrackUpdateTimerScheduleNext(activity)
        }
	}
}
