/*
 * Keeps a local copy of server files under the app's data directory and records its state in
 * SharedPreferences. getFileList takes the file list from manifest.json or, if that yields
 * nothing, from manifest.txt. downloadData and updateGminaData filter the list by first path
 * segment and fetch each file through downloadFile. They report progress and the result on the
 * main thread, then store downloaded paths, downloaded gminas and per-gmina update times. The
 * delete methods remove directories and the matching preference entries. The query methods read
 * both the preferences and the file tree, so isDataDownloaded and isGminaDownloaded need a stored
 * flag and an existing directory.
 */
package com.renberel.mapajury.data

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Menedżer do pobierania i zarządzania danymi offline
 *
 * Data lokalnie: {appInternal}/Jaskinie/
 *
 * Obsługuje:
 * - Pobieranie całych danych lub konkretnej gminy
 * - Aktualizację danych gminy
 * - JSON manifest
 * - Wznowienie przerwanego pobierania
 */
class OfflineDataManager(private val context: Context) {

    companion object {
        private const val TAG = "OfflineDataManager"
        /**
         * Relative paths from the manifest are appended directly to this trailing-slash base, so a
         * path such as "12/a.json" becomes BASE_URL + "12/a.json" and must not begin with a slash.
         */
        private const val BASE_URL = "https://caves.example/Jaskinie/"
        private const val PREFS_NAME = "offline_data_prefs"
        private const val KEY_DOWNLOAD_COMPLETED = "download_completed"
        private const val KEY_DOWNLOAD_PROGRESS = "download_progress"
        private const val KEY_DOWNLOADED_FILES = "downloaded_files"
        private const val KEY_DOWNLOADED_GMINAS = "downloaded_gminas"
        /**
         * This is a prefix: the gmina number is appended to it, giving one Long timestamp key per
         * gmina, which saveLastGminaUpdateTime, getLastGminaUpdateTime and deleteGminaData all
         * build the same way.
         */
        private const val KEY_LAST_UPDATE_GMINA = "last_update_gmina_"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * The directory is not created here; downloadData calls mkdirs on it, and downloadFile creates
     * each file's parent directories.
     */
    private val offlineDataDir = File(context.dataDir, "Jaskinie")

    /**
     * Every read copies the stored set into a new mutable set, and every assignment rewrites the
     * whole set. Callers therefore modify the copy and assign it back; changing a read result
     * without assigning persists nothing.
     */
    private var downloadedFiles: MutableSet<String>
        get() = prefs.getStringSet(KEY_DOWNLOADED_FILES, emptySet())?.toMutableSet() ?: mutableSetOf()
        set(value) = prefs.edit { putStringSet(KEY_DOWNLOADED_FILES, value) }

    /**
     * Same copy-on-read, write-on-assign behaviour as downloadedFiles, holding gmina numbers whose
     * download finished.
     */
    private var downloadedGminas: MutableSet<String>
        get() = prefs.getStringSet(KEY_DOWNLOADED_GMINAS, emptySet())?.toMutableSet() ?: mutableSetOf()
        set(value) = prefs.edit { putStringSet(KEY_DOWNLOADED_GMINAS, value) }

    /**
     * The flag alone is not enough: deleting the directory by other means makes this false even
     * though the preference still says true.
     */
    fun isDataDownloaded(): Boolean {
        return prefs.getBoolean(KEY_DOWNLOAD_COMPLETED, false) && offlineDataDir.exists()
    }

    /**
     * True only if the gmina was recorded by downloadData and its top-level directory still
     * exists.
     */
    fun isGminaDownloaded(gminaNumber: String): Boolean {
        return downloadedGminas.contains(gminaNumber) && File(offlineDataDir, gminaNumber).exists()
    }

    /**
     * This class only ever stores 0 (after deleteOfflineData) or 100 (after a full download), so
     * values in between do not occur from its own writes.
     */
    fun getDownloadProgress(): Int {
        return prefs.getInt(KEY_DOWNLOAD_PROGRESS, 0)
    }

    /**
     * Strips an optional "./" and then "Jaskinie/", and returns the first segment, e.g.
     * "./Jaskinie/12/x/y.json" gives "12". split always returns at least one element, so an empty
     * path gives an empty string, not null.
     */
    fun getGminaNumberFromPath(path: String): String? {
        val cleanPath = path.removePrefix("./").removePrefix("Jaskinie/").trim()
        val parts = cleanPath.split("/")
        return if (parts.isNotEmpty()) parts[0] else null
    }

    /**
     * Order of sources: manifest.json first, then manifest.txt. Any exception on the text path is
     * swallowed, so the result is an empty list; both download paths treat that as failure.
     */
    private suspend fun getFileList(): List<String> = withContext(Dispatchers.IO) {
        try {
            // Najpierw spróbuj pobrać JSON manifest
            try {
                val jsonManifest = getJsonManifest()
                if (jsonManifest.isNotEmpty()) {
                    Log.d(TAG, "✅ Używam JSON manifest (${jsonManifest.size} plików)")
                    // Keys come from a LinkedHashMap, so files are processed in the order they
                    // appear in the JSON array.
                    return@withContext jsonManifest.keys.toList()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Nie udało się pobrać JSON manifest, używam fallback")
            }

            // Fallback 1: manifest tekstowy
            val url = URL(BASE_URL + "manifest.txt")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000

            try {
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val reader = BufferedReader(InputStreamReader(connection.inputStream))
                    // Each non-blank line is one relative path; blank lines, including a trailing
                    // one, are dropped.
                    val manifest = reader.use { it.readLines() }.filter { it.isNotBlank() }
                    Log.d(TAG, "✅ Używam manifest.txt (${manifest.size} plików)")
                    manifest
                } else {
                    Log.w(TAG, "Nie można pobrać manifestu, używam listy domyślnej")
                    emptyList()
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Błąd pobierania listy plików", e)
            emptyList()
        }
    }

    /**
     * Pobiera JSON manifest lub pustą mapę jeśli nie istnieje
     */
    private suspend fun getJsonManifest(): Map<String, ManifestFileInfo> = withContext(Dispatchers.IO) {
        // Every failure (network, non-200 status, malformed JSON) ends in an empty map, which
        // getFileList reads as a cue to use manifest.txt.
        try {
            val jsonUrl = URL(BASE_URL + "manifest.json")
            val connection = jsonUrl.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 30000

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val jsonString = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(jsonString)
                // A document without a "files" array throws here, is caught below and yields an
                // empty map.
                val filesArray = json.getJSONArray("files")

                val result = mutableMapOf<String, ManifestFileInfo>()
                for (i in 0 until filesArray.length()) {
                    val fileObj = filesArray.getJSONObject(i)
                    val path = fileObj.getString("path")
                    // A path that repeats in the array keeps only its last entry. isNull is also
                    // true for a missing key, so absent optional fields become null, and a missing
                    // size becomes 0.
                    result[path] = ManifestFileInfo(
                        path = path,
                        etag = if (fileObj.isNull("etag")) null else fileObj.getString("etag"),
                        sha256 = if (fileObj.isNull("sha256")) null else fileObj.getString("sha256"),
                        size = fileObj.optLong("size", 0),
                        updatedAt = if (fileObj.isNull("updatedAt")) null else fileObj.getString("updatedAt")
                    )
                }
                Log.d(TAG, "📋 manifest.json: ${result.size} plików")
                result
            } else {
                emptyMap()
            }
        } catch (e: Exception) {
            Log.w(TAG, "getJsonManifest error: ${e.message}")
            emptyMap()
        }
    }

    /**
     * Pobiera wszystkie dane offline z serwera
     */
    suspend fun downloadOfflineData(
        resumeIfInterrupted: Boolean = true,
        onProgress: (Int, String) -> Unit,
        onComplete: (Boolean, String?) -> Unit
    ) = withContext(Dispatchers.IO) {
        // A null gmina number selects the full data set, with resume applied as requested.
        downloadData(null, resumeIfInterrupted, onProgress, onComplete)
    }

    /**
     * Pobiera dane dla konkretnej gminy
     */
    suspend fun downloadGminaData(
        gminaNumber: String,
        onProgress: (Int, String) -> Unit,
        onComplete: (Boolean, String?) -> Unit
    ) = withContext(Dispatchers.IO) {
        // Resume is off for a single gmina, but downloadData still skips files that already exist
        // locally with non-zero length, so this fetches only missing or empty files.
        downloadData(gminaNumber, false, onProgress, onComplete)
    }

    /**
     * Aktualizuje dane gminy (pobiera ponownie wszystkie jej pliki)
     */
    suspend fun updateGminaData(
        gminaNumber: String,
        onProgress: (Int, String) -> Unit,
        onComplete: (Boolean, String?) -> Unit
    ) = withContext(Dispatchers.IO) {
        // Unlike downloadGminaData, this fetches every file of the gmina regardless of local
        // state. It does not add the gmina to downloadedGminas.
        try {
            Log.d(TAG, "🔄 Rozpoczynam aktualizację danych gminy: $gminaNumber")

            // Pobierz aktualną listę plików
            val manifest = getFileList()
            if (manifest.isEmpty()) {
                withContext(Dispatchers.Main) {
                    onComplete(false, "Nie można pobrać listy plików")
                }
                return@withContext
            }

            // Filtruj pliki dla tej gminy
            val gminaFiles = manifest.filter { it.startsWith("$gminaNumber/") }

            // If no path starts with the gmina prefix, the loop does not run, the update time is
            // still saved and onComplete reports success.
            Log.d(TAG, "📦 Znaleziono ${gminaFiles.size} plików dla gminy $gminaNumber")

            var successCount = 0
            var errorCount = 0
            var totalBytes = 0L

            gminaFiles.forEachIndexed { index, relativeFilePath ->
                try {
                    // Percent after each file, using integer division: with 3 files the steps are
                    // 33, 66 and 100.
                    val progress = ((index + 1) * 100) / gminaFiles.size
                    withContext(Dispatchers.Main) {
                        onProgress(progress, "Aktualizacja: $relativeFilePath")
                    }

                    val remoteUrl = BASE_URL + relativeFilePath
                    val localFile = File(offlineDataDir, relativeFilePath)

                    // Zawsze pobieraj (dla aktualizacji)
                    val fileSize = downloadFile(remoteUrl, localFile)
                    // Always fetched; downloadFile replaces the existing file by renaming a
                    // completed ".part" file over it.
                    totalBytes += fileSize
                    successCount++

                    // Aktualizuj listę
                    if (!downloadedFiles.contains(relativeFilePath)) {
                        // Read-modify-write through the property: a fresh copy is read, the path
                        // is added, and the set is written back at once, one preference write per
                        // new path.
                        downloadedFiles = downloadedFiles.apply {
                            add(relativeFilePath)
                        }
                    }

                } catch (e: CancellationException) {
                    // Cancellation is passed on, so it stops the loop instead of being counted as
                    // a file error.
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Błąd aktualizacji pliku $relativeFilePath", e)
                    errorCount++
                }
            }

            // Zapisz czas ostatniej aktualizacji gminy
            saveLastGminaUpdateTime(gminaNumber)

            Log.d(TAG, "✅ Aktualizacja gminy $gminaNumber zakończona: $successCount/${gminaFiles.size} plików (${totalBytes / 1024 / 1024}MB), $errorCount błędów")

            withContext(Dispatchers.Main) {
                // A single failed file makes the overall result false, but the message still gives
                // the success count.
                if (errorCount == 0) {
                    onComplete(true, null)
                } else {
                    onComplete(false, "Zaktualizowano $successCount plików, $errorCount błędów")
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Błąd podczas aktualizacji danych gminy", e)

            withContext(Dispatchers.Main) {
                onComplete(false, e.message)
            }
        }
    }

    /**
     * Shared by the full and per-gmina downloads. Steps: get the list, filter by gmina, drop
     * already recorded paths when resuming, skip non-empty local files, download the rest, then
     * store the results and report.
     */
    private suspend fun downloadData(
        gminaNumber: String?,
        resumeIfInterrupted: Boolean,
        onProgress: (Int, String) -> Unit,
        onComplete: (Boolean, String?) -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            val isPartialDownload = gminaNumber != null
            Log.d(TAG, "🚀 ===== ${if (isPartialDownload) "ROZPOCZYNAM POBIERANIE GMINY $gminaNumber" else "ROZPOCZYNAM POBIERANIE DANYCH OFFLINE"} =====")
            Log.d(TAG, "📁 Katalog docelowy: ${offlineDataDir.absolutePath}")

            // Pobierz listę plików
            val allFiles = getFileList()

            if (allFiles.isEmpty()) {
                withContext(Dispatchers.Main) {
                    onComplete(false, "Nie można pobrać listy plików")
                }
                return@withContext
            }

            // Jeśli pobieramy tylko gminę, filtruj pliki
            val filesToDownload = if (gminaNumber != null) {
                // The trailing slash in the prefix keeps gmina "1" from matching paths of gmina
                // "12".
                allFiles.filter { it.startsWith("$gminaNumber/") }
            } else {
                allFiles
            }

            // Reached only for a gmina download, since the full list was already checked for being
            // empty.
            if (filesToDownload.isEmpty()) {
                withContext(Dispatchers.Main) {
                    onComplete(false, "Nie znaleziono plików dla gminy $gminaNumber")
                }
                return@withContext
            }

            // Oblicz pliki do pobrania
            val currentDownloaded = downloadedFiles.toMutableSet()
            // Recorded paths are dropped only for a full download with resume enabled; a gmina
            // download always considers all of its files.
            val filesToDownloadFiltered = if (resumeIfInterrupted && !isPartialDownload) {
                filesToDownload.filter { !currentDownloaded.contains(it) }
            } else {
                filesToDownload
            }

            // Everything was already recorded, so this counts as success without any network
            // access.
            if (filesToDownloadFiltered.isEmpty()) {
                withContext(Dispatchers.Main) {
                    val message = if (isPartialDownload) {
                        "Dane gminy $gminaNumber są już pobrane"
                    } else {
                        "Wszystkie dane są już pobrane"
                    }
                    onComplete(true, message)
                }
                return@withContext
            }

            // Utwórz katalog
            if (!offlineDataDir.exists()) {
                // mkdirs creates missing parents too; the result is only logged, because a failed
                // creation surfaces later as per-file errors.
                val dirCreated = offlineDataDir.mkdirs()
                Log.d(TAG, "📁 Katalog utworzony: $dirCreated")
            }

            // Statystyki
            var successCount = 0
            var errorCount = 0
            var skippedCount = 0
            var totalBytesDownloaded = 0L
            var totalBytesSkipped = 0L

            val startTime = System.currentTimeMillis()

            // Pobierz pliki
            filesToDownloadFiltered.forEachIndexed { index, relativeFilePath ->
                try {
                    // Progress counts skipped and failed files too, so it reaches 100 on the last
                    // entry whatever the outcomes.
                    val progress = ((index + 1) * 100) / filesToDownloadFiltered.size
                    withContext(Dispatchers.Main) {
                        onProgress(progress, "Pobieranie: $relativeFilePath")
                    }

                    val remoteUrl = BASE_URL + relativeFilePath
                    val localFile = File(offlineDataDir, relativeFilePath)

                    // A file counts as present if it exists with non-zero length. downloadFile
                    // writes to ".part" first, so an interrupted transfer never leaves a file
                    // under the final name.
                    if (localFile.exists() && localFile.length() > 0) {
                        skippedCount++
                        totalBytesSkipped += localFile.length()
                        if (!currentDownloaded.contains(relativeFilePath)) {
                            currentDownloaded.add(relativeFilePath)
                        }
                        return@forEachIndexed
                    }

                    val fileSize = downloadFile(remoteUrl, localFile)
                    totalBytesDownloaded += fileSize
                    successCount++

                    currentDownloaded.add(relativeFilePath)

                    val elapsed = (System.currentTimeMillis() - startTime) / 1000
                    val mb = totalBytesDownloaded / 1024 / 1024
                    Log.d(TAG, "📊 [$progress%] ✅ $relativeFilePath (${fileSize / 1024}KB) | $successCount/${filesToDownloadFiltered.size} | ${mb}MB | ${elapsed}s")

                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    errorCount++
                    Log.e(TAG, "❌ Błąd pobierania $relativeFilePath: ${e.message}")
                }
            }

            // The recorded set is written once, after the loop. Paths downloaded before a
            // cancellation are not recorded, but the skip rule above still finds their files on
            // the next run.
            downloadedFiles = currentDownloaded

            val totalElapsed = (System.currentTimeMillis() - startTime) / 1000
            val totalMB = (totalBytesDownloaded + totalBytesSkipped) / 1024 / 1024

            Log.d(TAG, "✅ Zakończono: $successCount pobrane + $skippedCount pominięte | $errorCount błędy | ${totalMB}MB | ${totalElapsed}s")

            // For a gmina, the update time and the gmina's membership in downloadedGminas are
            // recorded even when some files failed; only the reported result reflects the errors.
            if (isPartialDownload && gminaNumber != null) {
                saveLastGminaUpdateTime(gminaNumber)
                val newDownloadedGminas = downloadedGminas.apply { add(gminaNumber) }
                downloadedGminas = newDownloadedGminas

                val detailedMessage = "Pobrano:\n- $successCount plików\n- ${totalMB}MB\n- Czas: ${totalElapsed}s"
                withContext(Dispatchers.Main) {
                    onComplete(errorCount == 0, if (errorCount == 0) detailedMessage else "Pobrano z $errorCount błędami")
                }
            } else {
                prefs.edit {
                    // Completion is stored as true only with zero errors, but progress is set to
                    // 100 in either case.
                    putBoolean(KEY_DOWNLOAD_COMPLETED, errorCount == 0)
                    putInt(KEY_DOWNLOAD_PROGRESS, 100)
                }

                if (errorCount == 0) {
                    // The cache is cleared and the broadcast sent only after an error-free full
                    // download.
                    clearWebViewCacheAndNotify()
                }

                val detailedMessage = "Pobrano:\n- $successCount plików\n- ${totalMB}MB\n- Czas: ${totalElapsed}s"
                withContext(Dispatchers.Main) {
                    onComplete(errorCount == 0, if (errorCount == 0) detailedMessage else "Pobrano z $errorCount błędami")
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Błąd pobierania danych", e)
            withContext(Dispatchers.Main) {
                onComplete(false, e.message)
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The appended
     * separator makes a sibling such as "Jaskinie2/x" fail, and so does the base directory itself.
     */
    private fun isInsideOfflineDir(file: File): Boolean {
        val basePath = offlineDataDir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Returns the byte length of the finished file. Any non-200 status, write error or failed
     * rename throws, and the callers count that as one file error.
     */
    private suspend fun downloadFile(remoteUrl: String, localFile: File): Long = withContext(Dispatchers.IO) {
        if (!isInsideOfflineDir(localFile)) {
            throw IOException("Nieprawidłowa ścieżka pliku: ${localFile.path}")
        }
        val url = URL(remoteUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 30000
        connection.readTimeout = 30000

        try {
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                // The result of mkdirs is ignored; if the directory is missing, opening the
                // ".part" stream throws.
                localFile.parentFile?.mkdirs()

                // The body goes to a ".part" file that takes the final name only when complete, so
                // an interrupted transfer never leaves a file that the skip rule takes as present.
                val partFile = File(localFile.path + ".part")
                FileOutputStream(partFile).use { output ->
                    connection.inputStream.use { input ->
                        input.copyTo(output)
                    }
                }
                // The rename is the last step, so the final name appears only with complete
                // content; renameTo reports failure by returning false, which is turned into an
                // exception here.
                if (!partFile.renameTo(localFile)) throw IOException("Nie można zapisać ${localFile.path}")
                localFile.length()
            } else {
                throw IOException("HTTP ${connection.responseCode}")
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Returns false if the gmina directory is missing or could not be fully deleted. Preferences
     * are cleaned only after a successful deletion.
     */
    fun deleteGminaData(gminaNumber: String): Boolean {
        return try {
            val gminaDir = File(offlineDataDir, gminaNumber)
            if (!gminaDir.exists()) {
                Log.w(TAG, "Katalog gminy $gminaNumber nie istnieje")
                return false
            }

            val deleted = gminaDir.deleteRecursively()
            // Removes the gmina from downloadedGminas, drops its paths from downloadedFiles by the
            // same "number/" prefix used for filtering, and deletes its update time.
            if (deleted) {
                downloadedGminas = downloadedGminas.apply { remove(gminaNumber) }
                downloadedFiles = downloadedFiles.apply {
                    removeAll { it.startsWith("$gminaNumber/") }
                }
                prefs.edit {
                    remove("$KEY_LAST_UPDATE_GMINA$gminaNumber")
                }
                clearWebViewCacheAndNotify()
                Log.d(TAG, "Usunięto dane gminy: $gminaNumber")
            }
            deleted
        } catch (e: Exception) {
            Log.e(TAG, "Błąd usuwania danych gminy", e)
            false
        }
    }

    private fun saveLocalManifest(manifest: List<String>) {
        val manifestFile = File(offlineDataDir, "manifest.txt")
        try {
            manifestFile.writeText(manifest.joinToString("\n"))
        } catch (e: Exception) {
            Log.e(TAG, "Błąd zapisywania lokalnego manifestu", e)
        }
    }

    /**
     * Stores wall-clock milliseconds; getLastGminaUpdateTimeFormatted and isGminaUpdateRecommended
     * read this value back.
     */
    private fun saveLastGminaUpdateTime(gminaNumber: String) {
        prefs.edit {
            putLong("$KEY_LAST_UPDATE_GMINA$gminaNumber", System.currentTimeMillis())
        }
    }

    /**
     * Deletes the WebView databases and cache directories, then broadcasts the data change. Any
     * exception is only logged, so callers go on as if it succeeded.
     */
    private fun clearWebViewCacheAndNotify() {
        try {
            Log.d(TAG, "🧹 Czyszczenie cache WebView...")
            
            // Wyczyść bazy danych WebView
            context.deleteDatabase("webview.db")
            // deleteDatabase returns false for a missing database and does not throw, so absent
            // names are harmless.
            context.deleteDatabase("webviewCache.db")
            
            // Wyczyść pliki cache WebView
            listOf(
                File(context.cacheDir, "webview"),
                File(context.cacheDir, "WebView"),
                File(context.filesDir.parent, "app_webview"),
                File(context.filesDir.parent, "app_WebView")
            ).forEach { dir ->
                if (dir.exists()) {
                    // filesDir.parent is the app's data directory, where the WebView stores its
                    // app_webview folders.
                    dir.deleteRecursively()
                    Log.d(TAG, "  ✓ Wyczyszczono: ${dir.name}")
                }
            }
            
            // Wyślij broadcast o aktualizacji danych
            val intent = Intent("com.renberel.mapajury.DATA_UPDATED").apply {
                // setPackage limits delivery to receivers in this app's own package.
                setPackage("com.renberel.mapajury")
            }
            context.sendBroadcast(intent)
            Log.d(TAG, "📡 Wysłano broadcast o aktualizacji")
            
        } catch (e: Exception) {
            Log.e(TAG, "⚠️ Błąd czyszczenia cache", e)
        }
    }

    fun getLastGminaUpdateTime(gminaNumber: String): Long {
        return prefs.getLong("$KEY_LAST_UPDATE_GMINA$gminaNumber", 0L)
    }

    /**
     * A stored 0, meaning never saved, is shown as "Nigdy". Otherwise the timestamp is formatted
     * in the device locale and time zone, e.g. 05.03.2024 14:07.
     */
    fun getLastGminaUpdateTimeFormatted(gminaNumber: String): String {
        val timestamp = getLastGminaUpdateTime(gminaNumber)
        if (timestamp == 0L) return "Nigdy"

        val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", java.util.Locale.getDefault())
        return sdf.format(java.util.Date(timestamp))
    }

    fun isGminaUpdateRecommended(gminaNumber: String): Boolean {
        if (!isGminaDownloaded(gminaNumber)) {
            return true
        }

        val lastUpdate = getLastGminaUpdateTime(gminaNumber)
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, computed as Long. A gmina with no saved time
        // has 0 here, which always counts as older.
        val sevenDaysAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L)
        return lastUpdate < sevenDaysAgo
    }

    /**
     * Returns true unless an exception is thrown; the result of deleteRecursively is not checked.
     * The flag, progress and both sets are reset, and per-gmina update times stay stored.
     */
    fun deleteOfflineData(): Boolean {
        return try {
            if (offlineDataDir.exists()) {
                offlineDataDir.deleteRecursively()
            }
            prefs.edit {
                putBoolean(KEY_DOWNLOAD_COMPLETED, false)
                putInt(KEY_DOWNLOAD_PROGRESS, 0)
                remove(KEY_DOWNLOADED_FILES)
                remove(KEY_DOWNLOADED_GMINAS)
            }
            clearWebViewCacheAndNotify()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Błąd usuwania danych offline", e)
            false
        }
    }

    /**
     * Zwraca ścieżkę do pliku offline, jeśli istnieje
     */
    fun getOfflineFilePath(relativePath: String): String? {
        // Only a "Jaskinie/" prefix is stripped, not "./" as in getGminaNumberFromPath.
        val cleanPath = relativePath.removePrefix("Jaskinie/")

        val file = File(offlineDataDir, cleanPath)
        Log.d(TAG, "Sprawdzam plik: ${file.absolutePath}")

        // A zero-length file counts as missing, the same rule downloadData uses to decide whether
        // to skip a file.
        return if (file.exists() && file.length() > 0) {
            Log.d(TAG, "Plik znaleziony: ${file.absolutePath}")
            file.absolutePath
        } else {
            Log.w(TAG, "Plik nie istnieje: ${file.absolutePath}")
            null
        }
    }

    /**
     * Sums every regular file, including manifest.txt and any leftover ".part" files, in MB with
     * 1024-based units.
     */
    fun getOfflineDataSize(): Double {
        if (!offlineDataDir.exists()) return 0.0

        var totalSize = 0L
        offlineDataDir.walkTopDown().filter { it.isFile }.forEach { file ->
            totalSize += file.length()
        }

        return totalSize.toDouble() / 1024 / 1024 // MB
    }

    fun getGminaDataSize(gminaNumber: String): Double {
        val gminaDir = File(offlineDataDir, gminaNumber)
        if (!gminaDir.exists()) return 0.0

        var totalSize = 0L
        gminaDir.walkTopDown().filter { it.isFile }.forEach { file ->
            totalSize += file.length()
        }

        return totalSize.toDouble() / 1024 / 1024 // MB
    }

    fun getDownloadedFileCount(): Int {
        if (!offlineDataDir.exists()) return 0

        var count = 0
        // Files named manifest.txt are excluded at any depth, while getOfflineDataSize still
        // counts their bytes.
        offlineDataDir.walkTopDown().forEach { file ->
            if (file.isFile && file.name != "manifest.txt") {
                count++
            }
        }
        return count
    }

    /**
     * Per-gmina entries come from the top-level directories actually on disk, not from
     * downloadedGminas, so a partly downloaded gmina still appears.
     */
    fun getStatistics(): DownloadStatistics {
        // Stwórz mapę statystyk dla każdej gminy
        val gminaStats = mutableMapOf<String, GminaStatistics>()

        // Sprawdź które gminy są pobrane
        if (offlineDataDir.exists()) {
            offlineDataDir.listFiles()?.filter { it.isDirectory }?.forEach { gminaDir ->
                val gminaNumber = gminaDir.name

                // Policz statystyki dla gminy
                var dirCount = 0
                var fileCount = 0
                var totalSize = 0L

                // walkTopDown also visits gminaDir itself, whose parent is not gminaDir, so
                // "caves" counts only direct subdirectories, while files and size include every
                // depth.
                gminaDir.walkTopDown().forEach { file ->
                    if (file.isDirectory && file.parentFile == gminaDir) {
                        dirCount++
                    } else if (file.isFile) {
                        fileCount++
                        totalSize += file.length()
                    }
                }

                gminaStats[gminaNumber] = GminaStatistics(
                    caves = dirCount,
                    files = fileCount,
                    sizeMB = totalSize.toDouble() / 1024 / 1024,
                    lastUpdateTime = getLastGminaUpdateTime(gminaNumber),
                    lastUpdateTimeFormatted = getLastGminaUpdateTimeFormatted(gminaNumber)
                )
            }
        }

        // Totals come from the helpers above, so files placed directly in the base directory count
        // here but not in any gmina entry.
        return DownloadStatistics(
            totalSize = getOfflineDataSize(),
            totalFiles = getDownloadedFileCount(),
            downloadProgress = getDownloadProgress(),
            isFullyDownloaded = isDataDownloaded(),
            gminaStats = gminaStats
        )
    }
}
