/*
 * Drives MainActivity the way a user would. Every action idles the main looper afterwards, so
 * posted work and dialogs have settled before a test asserts. The dialog helpers always act on the
 * latest dialog ShadowDialog recorded, so a test must open the dialog it means before calling
 * them. waitFor repeats idle, check and sleep for work that finishes on background threads.
 * grantLocation and fix feed permissions and GPS fixes through the shadows of the application and
 * LocationManager.
 */
package com.renberel.mapajury

import android.app.Dialog
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.osmdroid.util.GeoPoint
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Drives MainActivity as a user would: menu items, buttons and dialogs. */
object TestSupport {
    fun start(): ActivityController<MainActivity> {
        // Permissions are granted before setup so the activity already holds them while it is
        // created and resumed.
        grantLocation()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /** Destroys the activity and starts a new one, as after leaving and reopening the app. */
    fun restart(controller: ActivityController<MainActivity>): MainActivity {
        // Walks the lifecycle in order so the old activity saves and releases what it holds before
        // a fresh one is built.
        controller.pause().stop().destroy()
        return start().get()
    }

    /**
     * Runs every task already queued on the main looper, including tasks that those tasks post.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for work that passes through background threads. */
    fun waitFor(timeoutMs: Long = 20000, done: () -> Boolean) {
        // The deadline is checked only after a failed poll, so a condition that is already true
        // returns after a single idle.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            // Fails with IllegalStateException "timed out" once the deadline passes, instead of
            // hanging the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun clickMenu(activity: MainActivity, id: Int) {
        idle()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // A hidden item fails the test here rather than being invoked in a way no user could.
        check(toolbar.menu.findItem(id).isVisible) { "menu item hidden" }
        toolbar.menu.performIdentifierAction(id, 0)
        idle()
    }

    fun menuVisible(activity: MainActivity, id: Int): Boolean {
        idle()
        return activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id).isVisible
    }

    fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun alert(): AlertDialog = dialog() as AlertDialog

    fun clickItem(position: Int) {
        val list = alert().listView
        // Builds the row view from the adapter and reports a click at that position, which reaches
        // the dialog's item listener.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
    }

    /**
     * Returns the toString of every adapter item, which is how tests compare list dialog contents.
     */
    fun items(): List<String> = alert().listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    fun press(which: Int) {
        alert().getButton(which).performClick()
        idle()
    }

    fun clickIn(dialog: Dialog, id: Int) {
        dialog.findViewById<Button>(id).performClick()
        idle()
    }

    /** Opens the offline data menu and presses one of its buttons. */
    fun offlineMenuButton(activity: MainActivity, id: Int) {
        clickMenu(activity, R.id.menu_offline_data)
        clickIn(dialog(), id)
    }

    /** Waits for a dialog with a message, such as the result of a download, and returns the message. */
    fun waitForMessage(): String {
        // dialog() is read again on every poll, so a result dialog that replaces a progress dialog
        // is picked up.
        waitFor { dialog().isShowing && !dialog().findViewById<TextView>(android.R.id.message)?.text.isNullOrEmpty() }
        return dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Each fix is marked GPS, has an accuracy of 5 m and by default the current time.
     */
    fun fix(lat: Double, lon: Double, time: Long = System.currentTimeMillis()) {
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            this.time = time
            accuracy = 5f
        })
        idle()
    }

    fun moveMap(activity: MainActivity, lat: Double, lon: Double, zoom: Double? = null) {
        zoom?.let { activity.mapView.controller.setZoom(it) }
        activity.mapView.controller.setCenter(GeoPoint(lat, lon))
        idle()
    }
}
