/*
 * Copies a waypoint's photo files into a public Pictures/MapaJury/Exported folder by direct file
 * access. It then asks the media scanner, on the main thread, to index the copies. The caller gets
 * true only when every photo was copied.
 */
package com.renberel.mapajury

import android.os.Environment
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportPhotosToGalleryLegacy(
    validPhotos: List<Pair<String, File>>,
    waypoint: PhotoWaypointData,
    progressCallback: (Int, Int) -> Unit,
    activity: MainActivity
): Boolean {
    // Compared with the list size at the end, so an empty photo list yields true.
    var exportedCount = 0

    val picturesDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MapaJury/Exported")
    if (!picturesDir.exists()) {
        picturesDir.mkdirs()
    }
    val scannedFiles = mutableListOf<File>()
    validPhotos.forEachIndexed { index, (_, photoFile) ->
        try {
            val dateStr = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date(waypoint.timestamp))
            // The name joins the waypoint name, the formatted timestamp, the 1-based position and
            // the original name, so the third photo gets _3_ just before its own file name.
            val newFileName = "MapaJury_${waypoint.name}_${dateStr}_${index + 1}_${photoFile.name}"
            val destFile = File(picturesDir, newFileName)
            // Overwrite is enabled, so exporting the same waypoint again replaces earlier copies
            // with identical names.
            photoFile.copyTo(destFile, true)
            scannedFiles.add(destFile)
            exportedCount++
            progressCallback(index + 1, validPhotos.size)
        } catch (e: Exception) {
            // A failed copy is logged and skipped, gets no progress report, and makes the final
            // result false.
            Log.e("MainActivity", "Error exporting photo: ${photoFile.name}", e)
        }
    }
    // Only files that were actually copied are handed to the scanner.
    if (scannedFiles.isNotEmpty()) {
        try {
            // A failure while notifying the scanner is logged but does not change the return
            // value.
            withContext(Dispatchers.Main) {
                activity.mediaScanFilesLegacy(activity, scannedFiles)
            }
        } catch (e: Exception) {
            Log.w("MainActivity", "Error notifying media scanner", e)
        }
    }
    return exportedCount == validPhotos.size
}
