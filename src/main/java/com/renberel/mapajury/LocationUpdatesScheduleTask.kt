/*
 * Redraws the direction line on the activity's UI thread, then schedules the next run, so each run
 * chains the following one.
 */
package com.renberel.mapajury

import java.util.TimerTask

class LocationUpdatesScheduleTask(private val activity: MainActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.updateDirectionLine()
            MainActivity.startLocationUpdatesScheduleNext(activity)
        }
    }
}
