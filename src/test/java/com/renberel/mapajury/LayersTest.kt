/*
 * Robolectric tests of the checkbox layers. Turning on the cave layer shows its markers, and a
 * cave's details list buttons for a link and files. A file opens only once it exists on disk. The
 * tests also check that logging in reveals an extra cave and that the other boxes show separate
 * kinds plus one Polygon.
 */
package com.renberel.mapajury

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.renberel.mapajury.TestSupport.click
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.TestSupport.dialog
import com.renberel.mapajury.TestSupport.press
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.FolderOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayersTest {
    /**
     * Layer content lives inside FolderOverlays, so flattening their items leaves out the base map
     * and other overlays.
     */
    private fun layerItems(activity: MainActivity) =
        activity.mapView.overlays.filterIsInstance<FolderOverlay>().flatMap { it.items }

    /**
     * Titles are sorted so the assertions do not depend on the order in which markers are added.
     */
    private fun markerNames(activity: MainActivity) = layerItems(activity).filterIsInstance<Marker>().map { it.title }.sorted()

    /**
     * Each click flips a checkbox, so passing the same box again on a later call turns its layer
     * off.
     */
    private fun toggle(activity: MainActivity, vararg boxes: Int) {
        click(activity, R.id.layersButton)
        boxes.forEach { dialog().findViewById<CheckBox>(it).performClick() }
        press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun caveLayerDetailsAndOpeningItsFiles() {
        val activity = TestSupport.start().get()
        toggle(activity, R.id.checkJaskinie)
        assertEquals(listOf("Jaskinia Nietoperzowa", "Jaskinia Wierzchowska Górna"), markerNames(activity))

        val marker = layerItems(activity).filterIsInstance<Marker>().first { it.title == "Jaskinia Nietoperzowa" }
        marker.showInfoWindow()
        marker.infoWindow.view.findViewById<Button>(R.id.detailsButton).performClick()
        TestSupport.idle()
        val details = dialog()
        // Takes the custom ScrollView if the dialog has one, and otherwise the whole decor view.
        val content = details.findViewById<android.widget.ScrollView>(android.R.id.custom) ?: details.window!!.decorView
        val buttons = mutableListOf<Button>()
        // Walks the view tree depth-first and keeps, in layout order, the buttons whose label
        // contains a colon, which are the link and file entries.
        fun collect(v: android.view.View) {
            if (v is Button && v.text.contains(":")) buttons += v
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(content)
        assertEquals(listOf("LINK: nietoperzowa", "PLAN: plan.pdf", "foto: otwor.jpg"), buttons.map { it.text.toString() })

        // buttons[1] is the plan entry. While its file is not on disk, it only shows a toast and
        // starts nothing.
        buttons[1].performClick()
        assertEquals(activity.getString(R.string.cannot_open_file), TestSupport.toast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // The plan is expected under dataDir/Jaskinie/01/Jaskinia_Nietoperzowa.
        val plan = File(activity.dataDir, "Jaskinie/01/Jaskinia_Nietoperzowa/plan.pdf")
        plan.parentFile!!.mkdirs()
        plan.writeText("%PDF-1.4")
        buttons[1].performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        // The file is opened through a content URI, not a file URI.
        assertEquals("content", opened.data!!.scheme)

        buttons[0].performClick()
        assertEquals("https://jaskinie.example/nietoperzowa", shadowOf(activity).nextStartedActivity.dataString)

        // Clicking the cave box again turns the layer off, and no markers remain.
        toggle(activity, R.id.checkJaskinie)
        assertEquals(emptyList<String>(), markerNames(activity))
    }

    @Test
    fun authOnlyCavesShowAfterLoginAndKindsSplitByKat() {
        val activity = TestSupport.start().get()
        toggle(activity, R.id.checkJaskinie)
        assertEquals(2, markerNames(activity).size)
        clickMenu(activity, R.id.menu_login)
        dialog().findViewById<EditText>(R.id.pinInput).setText("000000")
        press(DialogInterface.BUTTON_POSITIVE)
        // After login a third, auth-only cave appears, and after logout the count falls back to
        // two.
        assertEquals(listOf("Jaskinia Nietoperzowa", "Jaskinia Tajna", "Jaskinia Wierzchowska Górna"), markerNames(activity))
        clickMenu(activity, R.id.menu_logout)
        assertEquals(2, markerNames(activity).size)

        // This turns caves off and the five other layers on. Each kind adds its own marker, and
        // the gminy box adds the single Polygon.
        toggle(activity, R.id.checkJaskinie, R.id.checkKawerny, R.id.checkSchroniska, R.id.checkEksploracje, R.id.checkSkaly, R.id.checkGminy)
        assertEquals(
            listOf("Eksploracja Zawał", "Kawerna pod Sosną", "Schronisko w Dolinie", "Skała Kazimierza Wielkiego"),
            markerNames(activity)
        )
        assertEquals(1, layerItems(activity).filterIsInstance<Polygon>().size)
    }
}
