/*
 * Checks photo waypoints end to end under Robolectric. A cancelled capture gives a failure toast,
 * two captures add two map markers, and a restart reloads both. The management list then names
 * them, and exporting after one photo file is deleted reports the result. takePhoto plays the
 * camera: it reads the output Uri from the capture intent the activity started, writes bytes to
 * that file, feeds RESULT_OK back and idles the looper so the activity handles it.
 */
package com.renberel.mapajury

import android.app.Activity
import android.content.DialogInterface
import android.provider.MediaStore
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.TestSupport.items
import com.renberel.mapajury.TestSupport.press
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoWaypointsTest {
    /** The camera app writes a JPEG into the file it was handed and answers OK. */
    private fun takePhoto(activity: MainActivity): File {
        clickMenu(activity, R.id.action_waypoint_photo)
        // Takes the intent queued by the menu click, so the assertion below fails if that click
        // started anything other than an image capture.
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The Uri path is turned into a file path by stripping a leading "/root", so a Uri path
        // "/root/data/p.jpg" gives the file "/data/p.jpg".
        val file = File(output.path!!.removePrefix("/root"))
        file.writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2, 3, 0xFF.toByte(), 0xD9.toByte()))
        // Handing back the same intent lets the activity match the result to its pending request.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        TestSupport.idle()
        return file
    }

    @Test
    fun photoWaypointIsKeptListedAndExported() {
        val controller = TestSupport.start()
        var activity = controller.get()
        clickMenu(activity, R.id.action_waypoint_photo)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(activity.getString(R.string.photo_capture_failed), TestSupport.toast())

        takePhoto(activity)
        // A short pause so the two captures do not fall in the same millisecond.
        Thread.sleep(5)
        val second = takePhoto(activity)
        // Each successful capture adds one Marker overlay and the cancelled one added none.
        assertEquals(2, activity.mapView.overlays.filterIsInstance<Marker>().size)

        activity = TestSupport.restart(controller)
        // The load toast with the count 2 shows both photo waypoints outlived the restart.
        assertEquals(activity.getString(R.string.loaded_photo_waypoints, 2), TestSupport.toast())
        clickMenu(activity, R.id.action_photo_waypoints_management)
        assertEquals(listOf("Zdjęcie 1", "Zdjęcie 2"), items())

        second.delete()
        press(DialogInterface.BUTTON_POSITIVE)
        // Export runs off the main thread, so the looper is pumped until the load toast is
        // replaced.
        TestSupport.waitFor { TestSupport.toast() != activity.getString(R.string.loaded_photo_waypoints, 2) }
        // Only one of the two files still exists when the positive button starts the export, which
        // the test expects as the arguments 1 and 1.
        assertEquals(activity.getString(R.string.photos_exported_to_gallery_success, 1, 1), TestSupport.toast())
    }
}
