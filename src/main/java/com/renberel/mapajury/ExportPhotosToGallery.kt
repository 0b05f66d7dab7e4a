/*
 * Exports the valid photos of each waypoint in photoWaypoints to the device gallery, updating a
 * progress dialog and ending with a result toast. The loop runs on the IO dispatcher. It chooses
 * the modern or legacy exporter by SDK level, and each exporter reports progress through a
 * callback. After the loop, control returns to the caller's context, which dismisses the dialog
 * and shows a success or failure toast. Any exception dismisses the dialog, is logged and shows an
 * error toast.
 */
package com.renberel.mapajury

import android.app.AlertDialog
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Exports photos to device gallery
 * Uses the modern export on Android 10+, the legacy one on older versions
 */
internal suspend fun MainActivity.exportPhotosToGallery(progressDialog: AlertDialog) {
    // Counts only photos whose waypoint export returned true. totalPhotos counts every valid photo
    // found.
    var exportedCount = 0
    var totalPhotos = 0

    try {
        withContext(Dispatchers.IO) {
            // The exporters may call this from the IO thread, so each call launches on Main before
            // touching the dialog.
            val progressCallback: (Int, Int) -> Unit = { current, total ->
                lifecycleScope.launch(Dispatchers.Main) {
                    progressDialog.setMessage(getString(R.string.exporting_progress, current, total))
                }
            }

            // Export the valid photos of every waypoint
            for (w in photoWaypoints) {
                val validPhotos = getValidPhotos(w)
                totalPhotos += validPhotos.size

                if (validPhotos.isNotEmpty()) {
                    // Build.VERSION_CODES.Q is API 29 (Android 10).
                    val exported = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        exportPhotosToGalleryModern(validPhotos, w, this@exportPhotosToGallery, progressCallback)
                    } else {
                        exportPhotosToGalleryLegacy(validPhotos, w, progressCallback, this@exportPhotosToGallery)
                    }

                    // A waypoint's photos count all or nothing. For example, three valid photos
                    // add 3 on true and 0 on false.
                    if (exported) {
                        exportedCount += validPhotos.size
                    }
                }
            }
        }

        progressDialog.dismiss()

        // For example, 5 exported of 8 found gives the success message with 5 and 8.
        if (exportedCount > 0) {
            Toast.makeText(
                this@exportPhotosToGallery,
                getString(R.string.photos_exported_to_gallery_success, exportedCount, totalPhotos),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                this@exportPhotosToGallery,
                getString(R.string.photos_export_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    } catch (e: Exception) {
        // The dialog is dismissed here as well, so a failure does not leave it open.
        progressDialog.dismiss()
        Log.e("MainActivity", "Error exporting photos to gallery", e)
        Toast.makeText(
            this@exportPhotosToGallery,
            getString(R.string.photos_export_error),
            Toast.LENGTH_SHORT
        ).show()
    }
}
