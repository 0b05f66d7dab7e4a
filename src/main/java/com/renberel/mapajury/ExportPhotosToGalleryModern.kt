/*
 * Publishes a waypoint's photos through the MediaStore content resolver rather than raw file
 * paths, placing each under Pictures/MapaJury/Exported. Each photo is first inserted as a pending
 * entry. Its bytes are then streamed in, and the pending flag is cleared. Returns true only when
 * every photo received a MediaStore entry.
 */
package com.renberel.mapajury

import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.File

suspend fun exportPhotosToGalleryModern(
    validPhotos: List<Pair<String, File>>,
    waypoint: PhotoWaypointData,
    activity: MainActivity,
    progressCallback: (Int, Int) -> Unit
): Boolean {
    var exportedCount = 0
    validPhotos.forEachIndexed { index, (_, photoFile) ->
        try {
            val dateStr = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date(waypoint.timestamp))
            val newFileName = "MapaJury_${waypoint.name}_${dateStr}_${index + 1}_${photoFile.name}"
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, newFileName)
                // Every export is declared as JPEG, whatever the source file's format.
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/MapaJury/Exported")
                // A value of 1 keeps the entry hidden from other apps while its bytes are still
                // being written.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val resolver = activity.contentResolver
            // When insert returns null, the photo is not counted as exported.
            val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            if (imageUri != null) {
                resolver.openOutputStream(imageUri)?.use { outStream ->
                    photoFile.inputStream().use { inStream ->
                        inStream.copyTo(outStream)
                    }
                }
                // The values are cleared so that the update touches only IS_PENDING; setting it to
                // 0 publishes the finished image.
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(imageUri, contentValues, null, null)
                exportedCount++
            }
            // Progress is also reported when insert returned null, so it can reach the total while
            // the result is still false.
            progressCallback(index + 1, validPhotos.size)
        } catch (e: Exception) {
            Log.e("MainActivity", "Error exporting photo: ${photoFile.name}", e)
        }
    }
    return exportedCount == validPhotos.size
}
