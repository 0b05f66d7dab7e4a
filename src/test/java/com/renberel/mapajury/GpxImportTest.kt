/*
 * Robolectric tests of GPX import. One drives the menu and file picker with a sample file and
 * checks the overlays and toasts, including an error toast for non-XML content. The other calls
 * GpxParser.parse directly for multiple segments, missing elevations and rejected input.
 */
package com.renberel.mapajury

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.gpx.GpxParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GpxImportTest {
    /**
     * The sample holds two waypoints, one track with a single five-point segment and one
     * three-point route. The metadata name is not read by the parser.
     */
    private val gpx = """<?xml version="1.0"?>
        <gpx version="1.1" creator="test" xmlns="http://www.topografix.com/GPX/1/1">
          <metadata><name>Wycieczka</name></metadata>
          <wpt lat="50.20" lon="19.80"><ele>420</ele><name>Brama</name></wpt>
          <wpt lat="50.21" lon="19.81"><name>Źródło</name></wpt>
          <trk><name>Ślad</name><trkseg>
            <trkpt lat="50.10" lon="19.70"><ele>400</ele><time>2026-05-01T10:00:00Z</time></trkpt>
            <trkpt lat="50.11" lon="19.71"/><trkpt lat="50.12" lon="19.72"/><trkpt lat="50.13" lon="19.73"/>
            <trkpt lat="50.14" lon="19.74"/>
          </trkseg></trk>
          <rte><name>Trasa</name><rtept lat="50.3" lon="19.9"/><rtept lat="50.31" lon="19.91"/><rtept lat="50.32" lon="19.92"/></rte>
        </gpx>"""

    /**
     * Writes the content to a cache file, opens import and answers the picker that was started for
     * a result with the file's URI.
     */
    private fun import(activity: MainActivity, content: String) {
        val file = File(activity.cacheDir, "import.gpx").apply { writeText(content) }
        clickMenu(activity, R.id.action_import_gpx)
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestSupport.idle()
    }

    @Test
    fun gpxFileIsDrawnAndABrokenOneReported() {
        val activity = TestSupport.start().get()
        import(activity, gpx)
        // The track and the route give the two polylines, and each waypoint becomes a Marker
        // titled with its name.
        assertEquals(2, activity.mapView.overlays.filterIsInstance<Polyline>().size)
        assertEquals(listOf("Brama", "Źródło"), activity.mapView.overlays.filterIsInstance<Marker>().map { it.title })
        // The message is formatted with the counts 1, 1 and 2 that the sample holds.
        assertEquals(activity.getString(R.string.gpx_imported, 1, 1, 2), TestSupport.toast())

        import(activity, "to nie jest GPX")
        // Formatting the error message with an empty detail and trimming it leaves its fixed
        // prefix, so the parser-specific detail is not compared.
        assertTrue(TestSupport.toast()!!.startsWith(activity.getString(R.string.gpx_import_error, "").trim()))
    }

    @Test
    fun parserReadsSegmentsAndMissingElevationsAndRejectsOtherXml() {
        // The first segment has one point with ele 5, and the second has two points without ele.
        val data = GpxParser.parse("""<gpx version="1.0"><trk><trkseg><trkpt lat="1" lon="2"><ele>5</ele></trkpt></trkseg>
            <trkseg><trkpt lat="3" lon="4"/><trkpt lat="5" lon="6"/></trkseg></trk></gpx>""".byteInputStream())
        assertEquals(listOf(1, 2), data.tracks.single().segments.map { it.size })
        assertEquals(5.0, data.tracks.single().segments[0][0].elevation!!, 0.0)
        assertNull(data.tracks.single().segments[1][0].elevation)
        // Well-formed XML whose root is not gpx is rejected by the root check.
        val broken = runCatching { GpxParser.parse("<kml></kml>".byteInputStream()) }
        assertTrue(broken.isFailure)
        // Unclosed elements fail before any GpxData is returned.
        assertTrue(runCatching { GpxParser.parse("<gpx><trk>".byteInputStream()) }.isFailure)
    }
}
