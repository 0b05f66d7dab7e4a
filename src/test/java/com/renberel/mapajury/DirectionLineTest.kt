/*
 * Robolectric test of the direction-line toggle. Without a fix it only shows a toast. With a fix
 * it draws one Polyline from the fix to the map centre and shows the distance. Both follow map
 * moves, and a second toggle removes them.
 */
package com.renberel.mapajury

import android.view.View
import android.widget.TextView
import com.renberel.mapajury.TestSupport.clickMenu
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DirectionLineTest {
    @Test
    fun lineFromTheFixToTheCrosshairFollowsTheMap() {
        val activity = TestSupport.start().get()
        clickMenu(activity, R.id.action_toggle_direction_line)
        assertEquals(activity.getString(R.string.gps_unavailable), TestSupport.toast())

        TestSupport.fix(50.0, 19.9)
        TestSupport.moveMap(activity, 50.1, 19.9)
        clickMenu(activity, R.id.action_toggle_direction_line)
        val distance = activity.findViewById<TextView>(R.id.distanceText)
        // The label and unit are dropped, keeping only the digits and the point of the distance
        // text.
        fun km() = distance.text.toString().filter { it.isDigit() || it == '.' }.toDouble()
        // A tenth of a degree of latitude is about 11.1 km.
        assertEquals(11.1, km(), 0.15)
        val line = activity.mapView.overlays.filterIsInstance<Polyline>().single()
        assertEquals(50.0, line.actualPoints[0].latitude, 1e-6)
        assertEquals(50.1, line.actualPoints[1].latitude, 1e-3)

        TestSupport.moveMap(activity, 50.2, 19.9)
        // Two tenths of a degree is about 22.2 km. The test waits because the readout does not
        // update synchronously.
        TestSupport.waitFor { Math.abs(km() - 22.2) < 0.15 }

        clickMenu(activity, R.id.action_toggle_direction_line)
        assertEquals(View.GONE, distance.visibility)
        assertEquals(0, activity.mapView.overlays.filterIsInstance<Polyline>().size)
    }
}
