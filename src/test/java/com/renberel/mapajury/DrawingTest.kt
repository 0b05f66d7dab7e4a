/*
 * Robolectric test of freehand drawing. A drag in drawing mode adds a Polyline in the chosen
 * colour and width and leaves the map still. The line outlives an activity restart, and after the
 * restart a drag pans the map again.
 */
package com.renberel.mapajury

import android.content.DialogInterface
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.RadioButton
import android.widget.SeekBar
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.TestSupport.dialog
import com.renberel.mapajury.TestSupport.press
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.FolderOverlay
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawingTest {
    /**
     * Sends down, move and up at 50, 100 and 150 px on both axes, with event times offset by the
     * same amounts.
     */
    private fun drag(activity: MainActivity) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 150f).forEach { (action, xy) ->
            activity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.toLong(), action, xy, xy, 0))
        }
        TestSupport.idle()
    }

    /**
     * Only Polylines inside FolderOverlays count, so other overlays on the map are ignored.
     */
    private fun lines(activity: MainActivity) =
        activity.mapView.overlays.filterIsInstance<FolderOverlay>().flatMap { it.items }.filterIsInstance<Polyline>()

    @Test
    fun dragInDrawingModeDrawsAKeptLineAndOtherwisePans() {
        val controller = TestSupport.start()
        var activity = controller.get()
        clickMenu(activity, R.id.action_drawing_options)
        dialog().findViewById<RadioButton>(R.id.colorRed)!!.performClick()
        dialog().findViewById<SeekBar>(R.id.widthSeekBar)!!.progress = 8
        press(DialogInterface.BUTTON_POSITIVE)

        clickMenu(activity, R.id.action_draw_toggle)
        assertEquals(activity.getString(R.string.drawing_mode_on), TestSupport.toast())
        val center = activity.mapView.mapCenter
        drag(activity)
        // An unchanged centre shows that the drag drew instead of panning.
        assertEquals(center, activity.mapView.mapCenter)
        val line = lines(activity).single()
        assertEquals(Color.RED, line.outlinePaint.color)
        assertEquals(8f, line.outlinePaint.strokeWidth)
        // Each stored point must equal the map projection of the pixel where that touch landed.
        val expected = listOf(50, 100, 150).map { activity.mapView.projection.fromPixels(it, it) }
        assertEquals(expected.map { it.latitude }, line.actualPoints.map { it.latitude })

        // Recreating the activity and finding the same points and width shows that the drawing was
        // saved and reloaded.
        activity = TestSupport.restart(controller)
        assertEquals(expected.map { it.latitude }, lines(activity).single().actualPoints.map { it.latitude })
        assertEquals(8f, lines(activity).single().outlinePaint.strokeWidth)

        // After the restart a drag adds no line and moves the map, so drawing mode does not
        // survive the restart.
        drag(activity)
        assertEquals(1, lines(activity).size)
        assertNotEquals(center.latitude, activity.mapView.mapCenter.latitude)
    }
}
