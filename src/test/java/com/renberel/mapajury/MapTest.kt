/*
 * Robolectric tests of the map screen. The coordinate and zoom readouts follow map moves, and the
 * location button centres on the fix or shows a toast when there is none. Each base-map radio
 * switches the tile source at once, the orthophoto source builds its WMS bounding box from the
 * tile, and the chosen radio stays checked when the dialog is reopened.
 */
package com.renberel.mapajury

import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.renberel.mapajury.TestSupport.click
import com.renberel.mapajury.TestSupport.dialog
import com.renberel.mapajury.TestSupport.toast
import com.renberel.mapajury.tiles.TileDownloadManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.MapTileIndex
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private fun assertCoordinates(activity: MainActivity, lat: Double, lon: Double) {
        // The readout is expected to be "lat, lon", and it is compared to within 1e-3 degrees.
        val (shownLat, shownLon) = activity.findViewById<TextView>(R.id.coordinatesText).text.split(", ").map { it.toDouble() }
        assertEquals(lat, shownLat, 1e-3)
        assertEquals(lon, shownLon, 1e-3)
    }

    @Test
    fun readoutsFollowTheMapAndLocationButtonCentresOnTheFix() {
        val activity = TestSupport.start().get()
        TestSupport.moveMap(activity, 50.3, 19.7, 13.0)
        assertCoordinates(activity, 50.3, 19.7)
        val zoomText = activity.findViewById<LinearLayout>(R.id.footer).getChildAt(0) as TextView
        assertEquals("Zoom: 13", zoomText.text.toString())

        // With no fix yet, the button only shows a toast and does not move the map.
        click(activity, R.id.locationButton)
        assertEquals(activity.getString(R.string.gps_not_available), toast())

        TestSupport.fix(50.1, 19.9)
        click(activity, R.id.locationButton)
        assertEquals(50.1, activity.mapView.mapCenter.latitude, 1e-3)
        assertEquals(19.9, activity.mapView.mapCenter.longitude, 1e-3)
        assertCoordinates(activity, 50.1, 19.9)
    }

    @Test
    fun eachBaseMapRadioPutsItsSourceOnTheMap() {
        val activity = TestSupport.start().get()
        click(activity, R.id.layersButton)
        val layers = dialog()
        assertTrue(layers.findViewById<RadioButton>(R.id.radioMapaJury).isChecked)
        val radios = mapOf(
            R.id.radioNMT to TileDownloadManager.SOURCE_NMT,
            R.id.radioOSM to TileDownloadManager.SOURCE_OSM,
            R.id.radioCarto to TileDownloadManager.SOURCE_CARTO,
            R.id.radioMapaJury to TileDownloadManager.SOURCE_MAPAJURY,
            R.id.radioOrthophoto to TileDownloadManager.SOURCE_ORTHO
        )
        // A radio changes the tile source as soon as it is clicked, before the dialog is
        // confirmed.
        for ((radio, name) in radios) {
            layers.findViewById<RadioButton>(radio).performClick()
            assertEquals(name, activity.mapView.tileProvider.tileSource.name())
        }
        // The WMS tile z=1, x=1, y=0 is the north-east quarter: BBOX lat 0..85.05, lon 0..180.
        val ortho = activity.mapView.tileProvider.tileSource as OrthophotoTileSource
        val url = ortho.getTileURLString(MapTileIndex.getTileIndex(1, 1, 0))
        assertTrue(url, url.endsWith("&BBOX=0.0,0.0,85.0511287798066,180.0"))
        (layers as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click(activity, R.id.layersButton)
        assertTrue(dialog().findViewById<RadioButton>(R.id.radioOrthophoto).isChecked)
    }
}
