package com.renberel.mapajury

import android.media.MediaScannerConnection
import java.io.File

/**
 * Scans exported files to make them visible in the system
 */
internal fun MainActivity.scanExportedFiles(exportedFiles: List<File>) {
    val paths = exportedFiles.map { it.absolutePath }.toTypedArray()
    // A null MIME type list lets types be inferred from file extensions.
    MediaScannerConnection.scanFile(
        this,
        paths,
        null
    ) { _, _ ->
        // Scan completed
    }
}
