/*
 * Covers track recording through the UI and the point filtering of TrackRecorder. The first test
 * feeds GPS fixes through the shadow LocationManager and waits for the recorder's timer to pick
 * each one up. It then saves the track from the recording menu, restarts to find the saved
 * Polyline, reads its stats and deletes it. The second test calls TrackRecorder without an
 * activity to pin down which fixes are kept.
 */
package com.renberel.mapajury

import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import com.renberel.mapajury.TestSupport.clickItem
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.TestSupport.dialog
import com.renberel.mapajury.TestSupport.items
import com.renberel.mapajury.TestSupport.press
import com.renberel.mapajury.tracking.TrackRecorder
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TracksTest {
    @Test
    fun recordedTrackIsSavedListedWithStatsAndDeleted() {
        val controller = TestSupport.start()
        var activity = controller.get()
        val start = System.currentTimeMillis()
        // A fix is present before recording starts, and it becomes the first point, as the wait
        // for size 1 at i = 0 shows.
        TestSupport.fix(50.0, 19.9, start)
        clickMenu(activity, R.id.action_track_recording)
        assertEquals(activity.getString(R.string.track_recording_started), TestSupport.toast())
        // Fixes 10 s and 0.0009 degrees (about 100 m) apart, each read by the next timer tick.
        for (i in 0..3) {
            if (i > 0) TestSupport.fix(50.0 + 0.0009 * i, 19.9, start + 10_000L * i)
            // Each fix is only read on a timer tick, so the test waits for the point count rather
            // than asserting at once.
            TestSupport.waitFor { activity.trackRecorder.getCurrentTrack()!!.points.size == i + 1 }
        }
        // This fix is 100 m on but only 1 s after the last kept one at 30 s. After a 1.5 s wait
        // the track must still hold 4 points.
        TestSupport.fix(50.0036, 19.9, start + 31_000L)
        Thread.sleep(1500)
        TestSupport.idle()
        assertEquals(4, activity.trackRecorder.getCurrentTrack()!!.points.size)

        clickMenu(activity, R.id.action_track_recording)
        // The second entry of the recording menu saves the track, as the toast asserted next
        // confirms.
        clickItem(1)
        assertTrue(TestSupport.toast()!!.startsWith("Zapisano ślad"))

        activity = TestSupport.restart(controller)
        assertEquals(1, activity.mapView.overlays.filterIsInstance<Polyline>().size)
        clickMenu(activity, R.id.action_tracks_management)
        assertEquals(1, items().size)
        // Opens the first track's action list, whose second entry shows the stats dialog.
        clickItem(0)
        clickItem(1)
        val stats = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(stats, stats.contains(activity.getString(R.string.track_stats_points, 4)))
        // Three steps of 0.0009° latitude, about 100 m each, give the 0.30 km the stats should
        // show.
        assertTrue(stats, stats.contains(activity.getString(R.string.track_stats_distance, 0.30)))
        press(DialogInterface.BUTTON_POSITIVE)

        clickMenu(activity, R.id.action_tracks_management)
        clickItem(0)
        // The third action deletes the track after the confirmation below.
        clickItem(2)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.track_deleted), TestSupport.toast())
        assertEquals(0, activity.mapView.overlays.filterIsInstance<Polyline>().size)
    }

    @Test
    fun recorderKeepsOnlyFixesThreeSecondsAndFiveMetresApartWhileNotPaused() {
        fun at(lat: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 19.9; this.time = time }
        val recorder = TrackRecorder()
        // Added before startRecording, so it plays no part in the kept points.
        recorder.addPoint(at(50.0, 0))
        recorder.startRecording("t")
        recorder.addPoint(at(50.0, 0))
        // Dropped because it comes only 1 s after the kept point at 0.
        recorder.addPoint(at(50.001, 1000))
        // Dropped even though 5 s have passed, because 0.00001° is about 1 m, under 5 m.
        recorder.addPoint(at(50.00001, 5000))
        // Kept: 5 s and about 111 m after the point at 0.
        recorder.addPoint(at(50.001, 5000))
        recorder.pauseRecording()
        // Ignored because the recorder is paused.
        recorder.addPoint(at(50.002, 10000))
        recorder.resumeRecording()
        recorder.addPoint(at(50.002, 15000))
        val track = recorder.stopRecording()!!
        assertEquals(listOf(50.0, 50.001, 50.002), track.points.map { it.latitude })
        // Two steps of 0.001° latitude, about 111.3 m each, give 222.6 m.
        assertEquals(222.6, track.totalDistance, 1.0)
    }
}
