/*
 * Tests the offline-data menu against the local HTTPS stub server, started before each test. It
 * covers the GeoJSON update and what the layers then read, a partial update when the stored
 * session is refused, and bulk tile download with its count. It also covers stopping a download
 * when the activity is destroyed, the tile grid of a bounding box, and the app update check for
 * newer and older versions. Most tests open the menu with offlineMenuButton, confirm, and block in
 * waitForMessage until background work posts its result.
 */
package com.renberel.mapajury

import android.content.DialogInterface
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import com.renberel.mapajury.TestSupport.clickIn
import com.renberel.mapajury.TestSupport.clickItem
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.TestSupport.dialog
import com.renberel.mapajury.TestSupport.waitForMessage
import com.renberel.mapajury.TestSupport.offlineMenuButton as menuButton
import com.renberel.mapajury.TestSupport.press
import com.renberel.mapajury.stubs.StubServers
import com.renberel.mapajury.tiles.TileDownloadManager
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.BoundingBox
import org.osmdroid.views.overlay.FolderOverlay
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UpdatesTest {
    @Before
    fun server() = StubServers.start()

    @Test
    fun geoJsonUpdateDownloadsTheFilesThatLayersThenRead() {
        val activity = TestSupport.start().get()
        menuButton(activity, R.id.btnUpdateGeojson)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.update_success), waitForMessage())
        val dir = File(activity.filesDir, "data")
        // All six files must exist and be non-empty in files/data after the update.
        listOf("CAVES", "CLIMB", "CAVES_SK", "CAVES_CZ", "CAVES_HU", "CAVES_SLO").forEach {
            assertTrue(it, File(dir, "$it.geojson").length() > 0)
        }
        press(DialogInterface.BUTTON_POSITIVE)
        TestSupport.click(activity, R.id.layersButton)
        // Turning the caves layer on makes it read the freshly downloaded file, whose marker title
        // is then looked up.
        dialog().findViewById<CheckBox>(R.id.checkJaskinie).performClick()
        val names = activity.mapView.overlays.filterIsInstance<FolderOverlay>().flatMap { it.items }.map { (it as Marker).title }
        assertTrue(names.toString(), "Jaskinia Nowa z aktualizacji" in names)
    }

    @Test
    fun updateWithAnExpiredSessionStillReportsThePartialSuccess() {
        val activity = TestSupport.start().get()
        // The stub's CAVES.php answers 403 to this cookie because it is not among the sessions it
        // issued, so one of the six files fails.
        activity.getSharedPreferences("geojson_update_prefs", 0).edit().putString("session_cookie", "SESSION=expired").commit()
        menuButton(activity, R.id.btnUpdateGeojson)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Zaktualizowano 5 z 6 plików", waitForMessage())
        // Even a partial update is reported under the update-complete title.
        assertEquals(activity.getString(R.string.update_complete), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }

    @Test
    fun visibleAreaTilesAreDownloadedAndCounted() {
        val activity = TestSupport.start().get()
        TestSupport.moveMap(activity, 50.2, 19.8, 12.0)
        // The expected count comes from the manager's own estimate for zooms 12 to 14 over the
        // visible box, so the test checks agreement, not a fixed number.
        val expected = TileDownloadManager(activity).estimateTileCount(activity.mapView.boundingBox, 12, 14)
        menuButton(activity, R.id.btnManageTiles)
        clickItem(0)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(waitForMessage().startsWith("Pobrano: $expected\n"))
        // Counts the .tile files the download left under the mapajury.pl tile folder.
        val tiles = File(activity.filesDir, "osmdroid/tiles/mapajury.pl").walkTopDown().count { it.name.endsWith(".tile") }
        assertEquals(expected, tiles)
        press(DialogInterface.BUTTON_POSITIVE)
        clickMenu(activity, R.id.menu_offline_data)
        val status = dialog().findViewById<TextView>(R.id.tilesStatusText)!!.text.toString()
        // The offline menu's status text must start with the same tile count.
        assertTrue(status, status.startsWith("Kafelki: $expected "))
    }

    @Test
    fun leavingTheAppStopsATileDownloadAtOnce() {
        val controller = TestSupport.start()
        val activity = controller.get()
        menuButton(activity, R.id.btnManageTiles)
        clickItem(1)
        press(DialogInterface.BUTTON_POSITIVE)
        val progress = { dialog().findViewById<TextView>(R.id.tileDownloadProgressText)!!.text.toString() }
        // A numerator from 1 upward means at least one tile finished before the activity is
        // destroyed.
        TestSupport.waitFor { progress().matches(Regex("[1-9]\\d* / \\d+")) }
        controller.pause().stop().destroy()
        val logs = { ShadowLog.getLogsForTag("TileDownloadManager").map { it.msg } }
        // Waits for the manager's bulk-download error log line, then requires no per-tile error
        // lines, so the whole batch ended at once instead of failing tile by tile.
        TestSupport.waitFor { "Błąd pobierania zbiorczego" in logs() }
        assertEquals(0, logs().count { it.startsWith("Błąd kafelka") })
    }

    @Test
    fun tileRangeOfABoundingBox() {
        val manager = TileDownloadManager(RuntimeEnvironment.getApplication())
        // Zoom 10: lon 19.0..20.0 gives columns 566..568, lat 50.5..50.0 rows 345..347.
        val tiles = manager.calculateTilesInBounds(BoundingBox(50.5, 20.0, 50.0, 19.0), 10, 10)
        // Tiles are listed with columns outermost and rows inner, each as (zoom, x, y).
        assertEquals((566..568).flatMap { x -> (345..347).map { y -> Triple(10, x, y) } }, tiles)
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        val activity = TestSupport.start().get()
        menuButton(activity, R.id.btnCheckAppUpdate)
        // Waits for the update offer naming version 2.0, then accepts it.
        TestSupport.waitFor { dialog().findViewById<TextView>(android.R.id.message)?.text?.contains("2.0") == true }
        press(DialogInterface.BUTTON_POSITIVE)
        var install: Intent? = null
        // Takes the next activity started on the application, which is the installer intent.
        TestSupport.waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { install = it } != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(install!!.data.toString().endsWith("mapajury-2.0-2.apk"))
    }

    @Test
    fun olderServerVersionMeansUpToDate() {
        val dir = Files.createTempDirectory("updates").toFile()
        File(dir, "mapajury-0.9-0.apk").writeText("old")
        // The stub reads this property on each request, so only this APK, with version code 0, is
        // offered.
        System.setProperty("stub.updates.dir", dir.path)
        try {
            val activity = TestSupport.start().get()
            menuButton(activity, R.id.btnCheckAppUpdate)
            TestSupport.waitFor { TestSupport.toast() == activity.getString(R.string.app_up_to_date) }
        } finally {
            // Clearing the property in finally keeps later tests on the default updates folder
            // even if this one fails.
            System.clearProperty("stub.updates.dir")
        }
    }
}
