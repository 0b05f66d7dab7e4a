/*
 * Checks that waypoints survive restarts and can be renamed, deleted one by one and cleared, all
 * through menus and dialogs. addWaypoint moves the map first, because the waypoint is placed at
 * the map centre, then fills the name dialog and confirms it. markers() reads Marker overlay
 * titles in overlay order, and the test expects that order to match creation order and the
 * management list.
 */
package com.renberel.mapajury

import android.content.DialogInterface
import android.widget.EditText
import com.renberel.mapajury.TestSupport.clickItem
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.TestSupport.dialog
import com.renberel.mapajury.TestSupport.items
import com.renberel.mapajury.TestSupport.press
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaypointsTest {
    private fun markers(activity: MainActivity) = activity.mapView.overlays.filterIsInstance<Marker>().map { it.title }

    private fun addWaypoint(activity: MainActivity, lat: Double, lon: Double, name: String) {
        // The map centre decides where the new waypoint lands.
        TestSupport.moveMap(activity, lat, lon)
        clickMenu(activity, R.id.action_waypoint)
        dialog().findViewById<EditText>(R.id.editWaypointName)!!.setText(name)
        press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun waypointsAreKeptAcrossRestartsEditedAndDeleted() {
        val controller = TestSupport.start()
        var activity = controller.get()
        addWaypoint(activity, 50.1, 19.8, "Brama")
        assertEquals(activity.getString(R.string.waypoint_created, "Brama"), TestSupport.toast())
        // A short pause so the two waypoints are not created in the same millisecond.
        Thread.sleep(5)
        addWaypoint(activity, 50.2, 19.9, "Ambona")
        assertEquals(listOf("Brama", "Ambona"), markers(activity))

        activity = TestSupport.restart(controller)
        assertEquals(listOf("Brama", "Ambona"), markers(activity))
        clickMenu(activity, R.id.action_waypoints_management)
        assertEquals(listOf("Brama", "Ambona"), items())

        clickItem(0)
        // In a waypoint's action list, the second entry opens the rename dialog.
        clickItem(1)
        dialog().findViewById<EditText>(R.id.editWaypointName)!!.setText("Brama Krakowska")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Brama Krakowska", "Ambona"), markers(activity))

        clickMenu(activity, R.id.action_waypoints_management)
        clickItem(1)
        // The third entry deletes, after confirmation.
        clickItem(2)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Brama Krakowska"), markers(activity))

        clickMenu(activity, R.id.action_waypoints_management)
        // The neutral button clears all waypoints, once the next dialog is confirmed.
        press(DialogInterface.BUTTON_NEUTRAL)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(emptyList<String>(), markers(activity))
        // A fresh activity reads storage again and must find nothing left.
        val controller2 = TestSupport.start()
        assertEquals(emptyList<String>(), markers(controller2.get()))
    }
}
