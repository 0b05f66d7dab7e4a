/*
 * Passes a progress value and the local file's name, without its directory, to the progress
 * callback.
 */
package com.renberel.mapajury.data

import java.io.File

private fun reportFileProgress(onProgress: (Int, String) -> Unit, progress: Int, localFile: File) {
    onProgress(progress, localFile.name)
}
