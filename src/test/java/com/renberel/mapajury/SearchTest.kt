/*
 * Exercises the search dialog in its coordinates, bundled places and address modes, and the
 * merging of nearby address results. search() opens the search menu, picks the mode by list
 * position, types the text and confirms. Because the position is the SearchType ordinal, the
 * dialog list must follow the enum order. Results appear as child views of the searchResults
 * layout, and clicking one centres the map. The address test needs the stub HTTPS server started
 * before the activity sends its request.
 */
package com.renberel.mapajury

import android.location.Address
import android.widget.LinearLayout
import android.widget.TextView
import com.renberel.mapajury.TestSupport.click
import com.renberel.mapajury.TestSupport.clickItem
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.stubs.StubServers
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private fun search(activity: MainActivity, type: Int, text: String) {
        clickMenu(activity, R.id.action_search)
        // The dialog row is chosen by the SearchType ordinal, so list order and enum order must
        // agree.
        clickItem(type)
        activity.findViewById<TextView>(R.id.searchInput).text = text
        click(activity, R.id.confirmSearchButton)
    }

    private fun results(activity: MainActivity) = activity.findViewById<LinearLayout>(R.id.searchResults)

    @Test
    fun coordinatesCentreTheMapAndBadInputShowsTheFormat() {
        val activity = TestSupport.start().get()
        search(activity, SearchType.COORDINATES.ordinal, "50.2, 19.8")
        assertEquals(50.2, activity.mapView.mapCenter.latitude, 1e-3)
        assertEquals(19.8, activity.mapView.mapCenter.longitude, 1e-3)
        // A semicolon and a non-number are rejected, and the expected coordinate format comes back
        // as a toast.
        search(activity, SearchType.COORDINATES.ordinal, "50.2; abc")
        assertEquals(activity.getString(R.string.search_coordinates_hint), TestSupport.toast())
        // An empty places query lists nothing at all.
        search(activity, SearchType.PLACES.ordinal, "")
        assertEquals(0, results(activity).childCount)
    }

    @Test
    fun placeFromTheBundledDataIsListedAndCentred() {
        val activity = TestSupport.start().get()
        search(activity, SearchType.PLACES.ordinal, "nietoperz")
        assertEquals(1, results(activity).childCount)
        assertEquals("Jaskinia Nietoperzowa", (results(activity).getChildAt(0) as TextView).text.toString())
        results(activity).getChildAt(0).performClick()
        assertEquals(50.1722, activity.mapView.mapCenter.latitude, 1e-3)
        click(activity, R.id.clearSearchButton)
        assertEquals("", activity.findViewById<TextView>(R.id.searchInput).text.toString())
    }

    @Test
    fun addressFromNominatimIsListedAndCentred() {
        StubServers.start()
        val activity = TestSupport.start().get()
        search(activity, SearchType.ADDRESS.ordinal, "Ojców")
        // The address lookup is asynchronous, so the looper is pumped until a result row appears.
        TestSupport.waitFor { results(activity).childCount > 0 }
        assertEquals(1, results(activity).childCount)
        results(activity).getChildAt(0).performClick()
        assertEquals(50.21, activity.mapView.mapCenter.latitude, 1e-3)
        // Confirms the lookup really reached the stub's Nominatim search path rather than some
        // bundled data.
        assendsWithRequests()
    }

    private fun assendsWithRequests() =
        assertEquals(true, StubServers.requests.any { it.startsWith("nominatim.openstreetmap.org /search") })

    @Test
    fun addressesInOneHundredthDegreeCellAreShownOnce() {
        val activity = TestSupport.start().get()
        fun address(lat: Double, lon: Double) = Address(Locale.ROOT).apply { latitude = lat; longitude = lon; setAddressLine(0, "$lat") }
        // Cut to two decimals, the first two addresses both fall in the cell 52.22, 21.01 and the
        // third in 50.06, 19.94, hence two rows are expected.
        handleAddressSearchResults(listOf(address(52.2297, 21.0122), address(52.2251, 21.0199), address(50.06, 19.94)), activity, "q")
        assertEquals(2, results(activity).childCount)
    }
}
