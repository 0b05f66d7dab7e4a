/*
 * Checks a remote output-metadata.json for a newer build, downloads the APK it names and hands it
 * to the system installer. checkForUpdate runs fetchUpdateMetadata on the IO dispatcher, compares
 * its versionCode with the installed one and records the check time in SharedPreferences. The
 * apkUrl in that result is what downloadUpdate expects. downloadUpdate streams the file into the
 * updates folder, posting progress and completion on the main thread, and installUpdate then opens
 * that file through a FileProvider URI. Failures come back as result values or callback errors,
 * except in installUpdate, which rethrows.
 */
package com.renberel.mapajury.data

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.content.edit
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Context is used for package lookups, preferences, storage and starting the installer.
 */
class AppUpdateManager(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val downloadDir: File = File(context.getExternalFilesDir(null), "updates")

    /**
     * Runs once per instance so that downloadUpdate can write straight into the folder.
     */
    init {
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
    }

    /**
     * This name is for display only. A failed lookup or a null versionName gives "1.0", and update
     * decisions never use it.
     */
    fun getCurrentVersion(): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: "1.0"
        } catch (e: Exception) {
            "1.0"
        }
    }

    /**
     * This is the number compared with the server's versionCode. A failed lookup returns 1, so any
     * remote code above 1 counts as newer.
     */
    fun getCurrentVersionCode(): Long {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 (P). Older releases only expose the int
            // versionCode, which is widened to Long here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            1L
        }
    }

    /**
     * Blocking network and prefs work runs on IO. The method never throws: errors come back in the
     * result's last field instead.
     */
    suspend fun checkForUpdate(): UpdateCheckResult = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Sprawdzam aktualizację na: $VERSION_METADATA_URL")
            val currentVersionCode = getCurrentVersionCode()
            
            // Próbujemy pobrać metadane z output-metadata.json (struktura Gradle)
            val remoteMetadata = fetchUpdateMetadata()

            if (remoteMetadata != null) {
                // The remote code must be strictly greater: installed 12 and remote 12 gives
                // false, while remote 13 gives true.
                val isUpdateAvailable = remoteMetadata.versionCode > currentVersionCode
                Log.d(TAG, "Wersja na serwerze (JSON): ${remoteMetadata.versionName} (kod: ${remoteMetadata.versionCode})")
                
                // Zapamiętaj czas ostatniego sprawdzenia
                prefs.edit {
                    // The time is stored only when metadata was parsed, so
                    // getLastCheckTimeFormatted reflects the last successful check.
                    putLong(KEY_LAST_CHECK, System.currentTimeMillis())
                    putString(KEY_AVAILABLE_VERSION, remoteMetadata.versionName)
                }

                UpdateCheckResult(
                    isUpdateAvailable,
                    getCurrentVersion(),
                    remoteMetadata.versionName,
                    remoteMetadata.apkUrl,
                    null
                )
            } else {
                // Reached on a non-200 status, a network or JSON error, or an empty elements list,
                // because fetchUpdateMetadata returns null in all of them.
                Log.w(TAG, "Nie znaleziono pliku output-metadata.json na serwerze")
                UpdateCheckResult(
                    false,
                    getCurrentVersion(),
                    null,
                    null,
                    "Brak pliku kontrolnego wersji na serwerze (output-metadata.json)"
                )
            }

        } catch (e: Exception) {
            Log.e(TAG, "Błąd sprawdzania aktualizacji", e)
            UpdateCheckResult(
                false,
                getCurrentVersion(),
                null,
                null,
                "Błąd połączenia z serwerem: ${e.message}"
            )
        }
    }

    /**
     * Returns null rather than throwing for any non-200 status, any I/O or parse error, or an
     * empty element list.
     */
    private fun fetchUpdateMetadata(): UpdateMetadata? {
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(VERSION_METADATA_URL)
            connection = url.openConnection() as HttpURLConnection
            // Five-second limits keep a check short. The download uses thirty.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val jsonStr = connection.inputStream.bufferedReader().readText()
                val metadata = Gson().fromJson(jsonStr, OutputMetadata::class.java)
                
                // Bierzemy pierwszy element listy
                metadata.elements.firstOrNull()?.let {
                    // Only the first element is read. outputFile is resolved against BASE_URL, so
                    // app-release.apk becomes BASE_URL followed by app-release.apk.
                    UpdateMetadata(
                        versionCode = it.versionCode,
                        versionName = it.versionName,
                        apkUrl = "$BASE_URL${it.outputFile}"
                    )
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Błąd pobierania output-metadata.json: ${e.message}")
            null
        } finally {
            // Disconnect runs on every path, including a failed response read.
            connection?.disconnect()
        }
    }

    /**
     * Results arrive through callbacks on the main thread. onComplete gets the file on success, or
     * a message and a null file after any exception.
     */
    suspend fun downloadUpdate(
        downloadUrl: String,
        onProgress: (progress: Int, downloadedBytes: Long, totalSize: Long) -> Unit,
        onComplete: (success: Boolean, error: String?, file: File?) -> Unit
    ) = withContext(Dispatchers.IO) {
        // Holds the file only while it is being written, so a failure deletes a partial file and
        // never a complete one
        var downloadedFile: File? = null
        var connection: HttpURLConnection? = null
        try {
            Log.d(TAG, "Pobieranie APK z: $downloadUrl")

            // Używamy nazwy pliku z pobranego URL
            val fileName = downloadUrl.substringAfterLast("/")
            // The file is saved under the last URL path segment, so downloading the same name
            // again replaces the earlier copy.
            val apkFile = File(downloadDir, fileName)
            
            // Usuń starą wersję
            if (apkFile.exists()) {
                apkFile.delete()
            }

            val url = URL(downloadUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            connection.setRequestProperty("User-Agent", "MapaJury/2.0")

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // contentLengthLong is -1 when the server sends no length, and the progress step
                // maps that to 0.
                val totalSize = connection.contentLengthLong
                var downloadedBytes = 0L

                downloadedFile = apkFile
                connection.inputStream.use { input ->
                    FileOutputStream(apkFile).use { output ->
                        val buffer = ByteArray(8192)
                        var bytesRead: Int
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            output.write(buffer, 0, bytesRead)
                            downloadedBytes += bytesRead

                            // This is an integer percentage: 4096000 of 8192000 bytes gives 50.
                            val progress = if (totalSize > 0) {
                                ((downloadedBytes * 100) / totalSize).toInt()
                            } else 0

                            // The switch to Main happens for every chunk of up to 8 KB, so
                            // onProgress may update UI but is called many times.
                            withContext(Dispatchers.Main) {
                                onProgress(progress, downloadedBytes, totalSize)
                            }
                        }
                    }
                }
                downloadedFile = null
                withContext(Dispatchers.Main) {
                    onComplete(true, null, apkFile)
                }
            } else {
                // Routes a non-200 status into the catch so that it reaches onComplete as a
                // failure message.
                throw Exception("Serwer zwrócił błąd $responseCode")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Błąd pobierania APK", e)
            downloadedFile?.delete()
            withContext(Dispatchers.Main) {
                onComplete(false, e.message ?: "Błąd pobierania", null)
            }
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Expects a file from downloadUpdate and opens it in the system installer through a content
     * URI.
     */
    fun installUpdate(apkFile: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // NEW_TASK is needed because the context may not be an Activity. The read grant
                // lets the installer open the provider URI.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // The authority is packageName plus .fileprovider. It must match the provider declared
            // for the app, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )

            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(intent)

        } catch (e: Exception) {
            Log.e(TAG, "Błąd uruchamiania instalatora", e)
            throw e
        }
    }

    /**
     * A value of 0 means no successful check has been stored.
     */
    fun getLastCheckTime(): Long = prefs.getLong(KEY_LAST_CHECK, 0)

    fun getLastCheckTimeFormatted(): String {
        val time = getLastCheckTime()
        if (time == 0L) return "Nigdy"

        // Formats day-first in the device's default locale and time zone.
        val formatter = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
        return formatter.format(Date(time))
    }

    // --- Modele danych ---

    data class UpdateMetadata(
        val versionCode: Long,
        val versionName: String,
        val apkUrl: String
    )

    // Modele odpowiadające strukturze output-metadata.json
    data class OutputMetadata(
        val version: Int,
        val artifactType: ArtifactType,
        val applicationId: String,
        val variantName: String,
        val elements: List<UpdateElement>
    )

    data class ArtifactType(val type: String, val kind: String)

    /**
     * Each entry of elements maps onto this class, and only versionCode, versionName and
     * outputFile are read.
     */
    data class UpdateElement(
        val type: String,
        val versionCode: Long,
        val versionName: String,
        val outputFile: String
    )

    companion object {
        private const val TAG = "AppUpdateManager"
        private const val PREFS_NAME = "app_update_prefs"
        private const val KEY_LAST_CHECK = "last_update_check"
        private const val KEY_AVAILABLE_VERSION = "available_version"

        // URL do pliku metadanych i katalogu głównego
        private const val BASE_URL = "https://updates.example/data/"
        /**
         * The metadata file sits directly under BASE_URL, and APK names taken from it resolve
         * against the same base.
         */
        private const val VERSION_METADATA_URL = "${BASE_URL}output-metadata.json"
    }
}
