package com.renberel.mapajury.data

import android.util.Log
import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Brings the offline files of one gmina in line with the server manifest: downloads new or
 * changed files, deletes local files the manifest no longer lists, and reports progress and
 * the result on the main thread.
 */
suspend fun OfflineDataManager.updateGminaData(
    gminaNumber: String,
    onComplete: (Boolean, String?) -> Unit,
    onProgress: (Int, String?) -> Unit
) {
    try {
        Log.d("OfflineDataManager", "Rozpoczynam aktualizację danych dla gminy $gminaNumber")
        if (!offlineDataDir.exists()) offlineDataDir.mkdirs()

        val filesMap = getJsonManifest()
        if (filesMap.isNullOrEmpty()) {
            withContext(Dispatchers.Main) { onComplete(false, "Brak danych w manifeście") }
            return
        }

        val gminaFiles = filesMap.filterKeys {
            // The canonical-path check drops manifest keys such as "../x" that would resolve
            // outside offlineDataDir, so the downloads and deletions below never touch files
            // beyond it.
            it.startsWith("$gminaNumber/") && isWithinDir(offlineDataDir, File(offlineDataDir, it))
        }
        if (gminaFiles.isEmpty()) {
            withContext(Dispatchers.Main) { onComplete(true, "Brak plików dla gminy $gminaNumber") }
            return
        }

        val lastUpdate = getLastGminaUpdateTime(gminaNumber)
        val needUpdate = gminaFiles.filter { (filePath, info) ->
            val localFile = File(offlineDataDir, filePath)
            // A file is fetched again when it is missing or its manifest timestamp is newer than
            // the last saved update time for this gmina.
            !localFile.exists() || info.modified > lastUpdate
        }
        Log.d("OfflineDataManager", "Do aktualizacji: ${needUpdate.size} plików (z ${gminaFiles.size} całkowitych)")

        // Determine files present locally (relative paths) for this gmina
        val localFiles = mutableSetOf<String>()
        val gminaDir = File(offlineDataDir, gminaNumber)
        if (gminaDir.exists()) {
            gminaDir.walkTopDown().filter { it.isFile }.forEach { f ->
                val rel = f.toRelativeString(offlineDataDir)
                localFiles.add(rel)
            }
        }
        // Files to delete: present locally but not in manifest
        val deletes = localFiles.filter { rel -> !gminaFiles.containsKey(rel) }
        Log.d("OfflineDataManager", "Do usunięcia: ${deletes.size} plików, które nie istnieją na serwerze")

        // Perform deletions first (so they are removed regardless of download failures)
        deletes.forEach { rel ->
            try {
                val f = File(offlineDataDir, rel)
                if (f.exists()) {
                    f.delete()
                    Log.d("OfflineDataManager", "Usunięto plik: $rel")
                    // Also remove from downloadedFiles set maintained by this manager
                    val files = downloadedFiles
                    files.remove(rel)
                    downloadedFiles = files
                }
            } catch (e: Exception) {
                Log.e("OfflineDataManager", "Błąd usuwania pliku: $rel", e)
            }
        }

        // Also reached after deletions alone, which still report success.
        if (needUpdate.isEmpty() && deletes.isEmpty()) {
            withContext(Dispatchers.Main) { onComplete(true, "Dane są aktualne") }
            return
        }

        var downloaded = 0
        var failed = 0
        val total = needUpdate.size
        needUpdate.forEach { (filePath, _) ->
            val localFile = File(offlineDataDir, filePath)
            try {
                val fileUrl = "https://caves.example/Jaskinie/$filePath"
                if (!localFile.parentFile?.exists()!!) localFile.parentFile?.mkdirs()
                downloadFile(fileUrl, localFile)
                downloaded++
                val files = downloadedFiles
                files.add(filePath)
                downloadedFiles = files
                // Integer percent, e.g. 3 of 8 gives 37. The loop runs only when total is above
                // zero.
                val progress = (downloaded * 100) / total
                withContext(Dispatchers.Main) { onProgress(progress, "Pobrano: ${localFile.name}") }
                Log.d("OfflineDataManager", "Zaktualizowano: $filePath ($downloaded/$total)")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                failed++
                Log.e("OfflineDataManager", "Błąd aktualizacji pliku: $filePath", e)
            }
        }

        // The cache is cleared when at least one download succeeded. The update time is saved
        // only when none failed, so a failed file stays newer than it and is fetched next time.
        if (downloaded > 0) {
            if (failed == 0) saveLastGminaUpdateTime(gminaNumber)
            clearWebViewCacheAndNotify()
        }

        withContext(Dispatchers.Main) {
            onProgress(100, "Aktualizacja zakończona")
            val message = when {
                failed == 0 && downloaded > 0 -> "Zaktualizowano $downloaded plików"
                failed > 0 && downloaded > 0 -> "Zaktualizowano $downloaded plików (błędy: $failed)"
                failed > 0 && downloaded == 0 -> "Błąd aktualizacji (błędy: $failed)"
                else -> "Aktualizacja zakończona"
            }
            // Success means no download failed. Deletion errors are only logged.
            onComplete(failed == 0, message)
        }
    } catch (e: Exception) {
        Log.e("OfflineDataManager", "Błąd aktualizacji danych gminy", e)
        withContext(Dispatchers.Main) { onComplete(false, "Błąd: ${e.message}") }
    }
}

private fun isWithinDir(baseDir: File, file: File): Boolean {
    return try {
        // Path.startsWith compares whole name elements, so a sibling like "data2" does not count
        // as inside "data".
        file.canonicalFile.toPath().startsWith(baseDir.canonicalFile.toPath())
    } catch (e: IOException) {
        false
    }
}
