/*
 * Downloads the server's listed files into offlineDataDir on the IO dispatcher, optionally only
 * those under one gmina's folder, and reports progress and the final result through callbacks
 * switched to the Main dispatcher. When resuming, files already recorded in downloadedFiles are
 * skipped but still count as done. Each file that downloads is added to that set, and the
 * percentage is stored in prefs. A failure on one file is counted and the loop moves on, while
 * cancellation is rethrown. The completion flag, gmina record, manifest and WebView cache clearing
 * happen only when every filtered file is present.
 */
package com.renberel.mapajury.data

import android.util.Log
import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Pobiera pliki z serwera do folderu [offlineDataDir]; [onComplete] zwraca (sukces, komunikat). */
suspend fun OfflineDataManager.downloadData(
    gminaNumber: String? = null,
    resumeIfInterrupted: Boolean = false,
    onComplete: (Boolean, String) -> Unit,
    onProgress: (progress: Int, currentFile: String) -> Unit = { _, _ -> }
) {
    withContext(Dispatchers.IO) {
        try {
            Log.d("OfflineDataManager", "Rozpoczynam pobieranie danych ${gminaNumber ?: "wszystkich gmin"}")

            if (!offlineDataDir.exists()) {
                offlineDataDir.mkdirs()
            }

            val filesToDownload = getFileList()
            if (filesToDownload.isEmpty()) {
                withContext(Dispatchers.Main) { reportNoFiles(onComplete) }
                return@withContext
            }

            // Jeśli podano numer gminy, filtruj pliki tylko dla tej gminy
            val filteredFiles = if (gminaNumber != null) {
                // The trailing slash makes this a folder match: gmina "1" matches "1/a.json" but
                // not "12/a.json".
                filesToDownload.filter { it.startsWith("$gminaNumber/") }
            } else {
                filesToDownload
            }

            if (filteredFiles.isEmpty()) {
                withContext(Dispatchers.Main) { reportNoGminaFiles(onComplete) }
                return@withContext
            }

            // Without resume, a new empty set means every filtered file is fetched again, and this
            // set replaces downloadedFiles as files finish.
            val alreadyDownloaded = if (resumeIfInterrupted) downloadedFiles else mutableSetOf()
            val filesToDownloadNow = filteredFiles.filter { it !in alreadyDownloaded }
            val totalFiles = filteredFiles.size
            // Counting starts from files already done, so progress picks up where it stopped: with
            // 10 files and 4 recorded, the first new download reports 50.
            var downloadedCount = filteredFiles.count { it in alreadyDownloaded }
            var errorCount = 0

            Log.d(
                "OfflineDataManager",
                "Plików do pobrania: ${filesToDownloadNow.size} z ${filteredFiles.size}"
            )

            for (fileName in filesToDownloadNow) {
                try {
                    val fileUrl = "https://data.example/Jaskinie/$fileName"
                    val targetFile = File(offlineDataDir, fileName)
                    // Canonical paths reject names such as "../x" that would resolve outside
                    // offlineDataDir.
                    if (!isInsideDir(offlineDataDir, targetFile)) {
                        throw IOException("Nieprawidłowa ścieżka pliku: $fileName")
                    }

                    if (!targetFile.parentFile?.exists()!!) {
                        targetFile.parentFile?.mkdirs()
                    }

                    downloadFile(fileUrl, targetFile)

                    downloadedCount++
                    alreadyDownloaded.add(fileName)
                    // Reassigning after each file keeps downloadedFiles current, so a later resume
                    // skips the files that finished.
                    downloadedFiles = alreadyDownloaded  // Zapisz postęp

                    // Integer division rounds down: 3 of 7 files gives 42.
                    val progress = (downloadedCount * 100 / totalFiles).toInt()
                    prefs.edit().putInt("download_progress", progress).apply()

                    withContext(Dispatchers.Main) {
                        reportProgressUpdate(onProgress, progress, targetFile)
                    }

                    Log.d("OfflineDataManager", "Pobrano: $fileName ($downloadedCount/$totalFiles)")

                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    errorCount++
                    Log.e("OfflineDataManager", "Błąd pobierania pliku: $fileName", e)
                }
            }

            // Any failed file leaves downloadedCount below totalFiles, so the gmina is not
            // recorded and no manifest is saved.
            if (downloadedCount == totalFiles) {
                prefs.edit()
                    .putBoolean("download_completed", true)
                    .putInt("download_progress", 100)
                    .apply()

                // Aktualizuj listę pobranych gmin
                if (gminaNumber != null) {
                    // The set is read, extended and assigned back so the property setter receives
                    // the updated set.
                    val gminas = downloadedGminas
                    gminas.add(gminaNumber)
                    downloadedGminas = gminas

                    saveLastGminaUpdateTime(gminaNumber)
                }

                // Zapisz manifest pobranych plików
                saveLocalManifest(filteredFiles)

                // Wyczyść cache WebView
                clearWebViewCacheAndNotify()
            }
            withContext(Dispatchers.Main) {
                reportFinished(onProgress, errorCount, onComplete, downloadedCount, totalFiles)
            }
        } catch (e: Exception) {
            Log.e("OfflineDataManager", "Błąd pobierania danych", e)
            // Errors outside the per-file loop, such as from getFileList, end the whole run
            // through reportError.
            withContext(Dispatchers.Main) { reportError(onComplete, e) }
        }
    }
}

private fun isInsideDir(baseDir: File, file: File): Boolean {
    val basePath = baseDir.canonicalFile.path
    val filePath = file.canonicalFile.path
    // Appending the separator stops a sibling such as "offline2" from passing as inside "offline".
    val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
    return filePath.startsWith(prefix)
}
