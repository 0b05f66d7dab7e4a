/*
 * Robolectric tests of offline cave files, served by StubServers. They download, update and delete
 * one gmina through the selection list, and download everything and then delete all. They also
 * check that a transfer cut part way is fetched again in full on the next download.
 */
package com.renberel.mapajury

import android.content.DialogInterface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renberel.mapajury.TestSupport.clickIn
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.TestSupport.dialog
import com.renberel.mapajury.TestSupport.waitForMessage
import com.renberel.mapajury.TestSupport.offlineMenuButton as menuButton
import com.renberel.mapajury.TestSupport.press
import com.renberel.mapajury.stubs.StubServers
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineDataTest {
    /**
     * The stub servers are started before each test, so every test has the files to download.
     */
    @Before
    fun server() = StubServers.start()

    /** Picks the gmina's row in GminaUpdateManager's selection list and confirms it. */
    private fun selectGmina(number: String): String {
        val list = dialog().findViewById<RecyclerView>(R.id.gminaRecyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 20000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.gminaNumberText).text == number }
        row.performClick()
        val caves = row.findViewById<TextView>(R.id.gminaCaveCountText).text.toString()
        clickIn(dialog(), R.id.btnConfirm)
        return caves
    }

    @Test
    fun gminaDownloadUpdateAndDelete() {
        val activity = TestSupport.start().get()
        val gminaDir = File(activity.dataDir, "Jaskinie/01")
        menuButton(activity, R.id.btnDownloadGmina)
        selectGmina("01")
        press(DialogInterface.BUTTON_POSITIVE)
        // Both caves of gmina 01 get their plan files.
        assertTrue(waitForMessage().startsWith("Pobrano:"))
        assertTrue(File(gminaDir, "Jaskinia_Nietoperzowa/plan.pdf").isFile)
        assertTrue(File(gminaDir, "Jaskinia_Wierzchowska/plan.pdf").isFile)

        menuButton(activity, R.id.btnUpdateGmina)
        // The update list reports two caves for gmina 01.
        assertEquals(activity.resources.getQuantityString(R.plurals.caves_count, 2, 2), selectGmina("01"))
        // The request log is cleared so the check below sees only requests made by the update.
        StubServers.requests.clear()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.gmina_update_success, "01"), waitForMessage())
        // Log entries read as host, a space, then path, and this one shows that the update fetched
        // the plan again.
        assertTrue(StubServers.requests.contains("caves.example /Jaskinie/01/Jaskinia_Nietoperzowa/plan.pdf"))

        menuButton(activity, R.id.btnDeleteGmina)
        selectGmina("01")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.gmina_delete_success, "01"), waitForMessage())
        // Deleting a gmina removes its whole directory.
        assertFalse(gminaDir.exists())

        menuButton(activity, R.id.btnDownloadGmina)
        selectGmina("03")
        press(DialogInterface.BUTTON_POSITIVE)
        // Gmina 03 has no files on the stub, so the download reports that nothing was found.
        assertEquals("Nie znaleziono plików dla gminy 03", waitForMessage())
    }

    @Test
    fun downloadAllThenStatusIsFullAndDeleteAllEmptiesIt() {
        val activity = TestSupport.start().get()
        menuButton(activity, R.id.btnDownloadCaveFiles)
        // Downloading everything fetches four files, and the offline status then reports a full
        // download.
        assertTrue(waitForMessage().startsWith("Pobrano:\n- 4 plików"))
        clickMenu(activity, R.id.menu_offline_data)
        val status = dialog().findViewById<TextView>(R.id.caveFilesStatusText)!!.text.toString()
        assertTrue(status, status.startsWith("Pobrano wszystko: 4 plików"))
        clickIn(dialog(), R.id.btnDeleteAllData)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.all_data_deleted), TestSupport.toast())
        assertFalse(File(activity.dataDir, "Jaskinie").exists())
    }

    @Test
    fun aFileCutMidTransferIsFetchedAgainWhenTheDownloadResumes() {
        val activity = TestSupport.start().get()
        val plan = "Jaskinie/01/Jaskinia_Nietoperzowa/plan.pdf"
        // The property makes the stub cut the transfer of this path. It is cleared in finally so
        // that later tests get whole files.
        System.setProperty("stub.cut", "/$plan")
        try {
            menuButton(activity, R.id.btnDownloadCaveFiles)
            assertEquals("Pobrano z 1 błędami", waitForMessage())
        } finally {
            System.clearProperty("stub.cut")
        }
        // Dismisses the result dialog of the failed run.
        press(DialogInterface.BUTTON_POSITIVE)
        menuButton(activity, R.id.btnDownloadCaveFiles)
        // The next run fetches only the one cut file. Its bytes match the server's copy, so the
        // partial file was not kept as complete.
        assertTrue(waitForMessage().startsWith("Pobrano:\n- 1 plików"))
        assertArrayEquals(File(StubServers.dataDir, plan).readBytes(), File(activity.dataDir, plan).readBytes())
    }
}
