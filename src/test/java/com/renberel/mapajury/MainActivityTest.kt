/*
 * Robolectric smoke test of the start screen: the default tile source, the centre crosshair, a
 * coordinate readout starting at 50.45, zoom 11 in the footer and the main menu items.
 */
package com.renberel.mapajury

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithMapReadoutsFooterAndMenu() {
        val activity = TestSupport.start().get()
        val map = activity.findViewById<MapView>(R.id.mapView)
        assertEquals(TileDownloadManagerNames.MAPAJURY, map.tileProvider.tileSource.name())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.centerCrosshair).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.coordinatesText).text.startsWith("50.45"))
        val footer = activity.findViewById<android.widget.LinearLayout>(R.id.footer)
        // The first footer child holds the zoom readout.
        assertEquals("Zoom: 11", (footer.getChildAt(0) as TextView).text.toString())
        assertTrue(TestSupport.menuVisible(activity, R.id.action_search))
        assertTrue(TestSupport.menuVisible(activity, R.id.menu_offline_data))
        assertTrue(TestSupport.menuVisible(activity, R.id.menu_login))
    }
}

/**
 * File-private holder for the tile source name that startsWithMapReadoutsFooterAndMenu expects.
 */
private object TileDownloadManagerNames {
    const val MAPAJURY = "mapajury.pl"
}
