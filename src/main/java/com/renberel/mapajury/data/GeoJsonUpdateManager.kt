/*
 * Keeps a fixed set of GeoJSON files in the app's private data directory up to date from a remote
 * server. A session cookie is obtained by login and stored in shared preferences together with the
 * email; it is then sent with every file request. updateGeoJsonFiles and downloadMissingFiles
 * first log in with the built-in app credentials when no cookie is held. Every file is fetched
 * through downloadGeoJsonFile, which writes a .tmp file before copying it over the target, and
 * each success stores a per-file timestamp in the same preferences. Those timestamps and the file
 * sizes feed the freshness check and the statistics summary.
 */
package com.renberel.mapajury.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Manager do aktualizacji plików GeoJSON z serwera
 */
class GeoJsonUpdateManager(context: Context) {

    /**
     * GEOJSON_FILES maps each local file name to its download URL. mapOf keeps insertion order, so
     * this order sets the download sequence and the progress steps in both download methods.
     */
    companion object {
        private const val TAG = "GeoJsonUpdateManager"
        private const val PREFS_NAME = "geojson_update_prefs"
        /**
         * This is a prefix, not a full key: the file name is appended, giving one timestamp entry
         * per file, e.g. last_update_CLIMB.geojson.
         */
        private const val KEY_LAST_UPDATE = "last_update_"
        private const val KEY_SESSION_COOKIE = "session_cookie"
        private const val KEY_USER_EMAIL = "user_email"

        // Dane logowania aplikacji
        private const val APP_EMAIL = "app@geodata.example"
        private const val APP_PASSWORD = "YOUR_APP_PASSWORD"

        private const val LOGIN_URL = "https://www.geodata.example/login.php"
        private const val LOGOUT_URL = "https://www.geodata.example/logout.php"

        // Mapa plików GeoJSON i ich URL-i
        private val GEOJSON_FILES = mapOf(
            "CAVES.geojson" to "https://www.geodata.example/CAVES.php",
            "CLIMB.geojson" to "https://www.geodata.example/data/CLIMB.geojson",
            "CAVES_SK.geojson" to "https://www.geodata.example/data/CAVES_SK.geojson",
            "CAVES_CZ.geojson" to "https://www.geodata.example/data/CAVES_CZ.geojson",
            "CAVES_HU.geojson" to "https://www.geodata.example/data/CAVES_HU.geojson",
            "CAVES_SLO.geojson" to "https://www.geodata.example/data/CAVES_SLO.geojson"
        )
    }

    /**
     * One preferences file holds the session cookie, the logged-in email and every per-file
     * timestamp, so logout and deleteLocalGeoJsonFiles edit the same store.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Katalog do przechowywania plików pobranych z serwera
    private val assetsDataDir = File(context.filesDir, "data")

    // Token/cookie sesji po zalogowaniu
    private var sessionCookie: String? = prefs.getString(KEY_SESSION_COOKIE, null)

    /**
     * The directory is created once here, so downloadGeoJsonFile can open its .tmp file later
     * without creating parent folders itself.
     */
    init {
        if (!assetsDataDir.exists()) {
            assetsDataDir.mkdirs()
        }
    }

    // ─── Logowanie / Wylogowanie ───────────────────────────────────────────

    /**
     * Loguje do serwera i zapisuje cookie sesji.
     * @return para (true, null) jeśli logowanie się powiodło, (false, komunikat błędu) w razie błędu
     */
    suspend fun login(email: String, password: String): Pair<Boolean, String?> = withContext(Dispatchers.IO) {
        // Any exception from opening, writing or reading the connection, timeouts included, is
        // caught at the end and reported as no connection to the server.
        try {
            val url = URL(LOGIN_URL)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.connectTimeout = 15000
            connection.readTimeout = 15000

            val body = JSONObject().put("email", email).put("password", password).toString()
            connection.outputStream.use { it.write(body.toByteArray()) }

            val responseCode = connection.responseCode
            // For error status codes inputStream throws, so the body is read from errorStream
            // instead; when neither stream is available an empty string is used.
            val responseText = try {
                BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
            } catch (e: Exception) {
                connection.errorStream?.let { BufferedReader(InputStreamReader(it)).use { r -> r.readText() } } ?: ""
            }

            // Success needs both status 200 and a Set-Cookie header; a 200 without a cookie falls
            // through to the error path below.
            if (responseCode == 200) {
                // Pobierz cookie sesji z nagłówka Set-Cookie
                val cookie = connection.getHeaderField("Set-Cookie")
                if (cookie != null) {
                    // Only the name=value part before the first semicolon is kept, dropping
                    // attributes: "SID=abc; Path=/" becomes "SID=abc", which is the form later
                    // sent in the Cookie header.
                    sessionCookie = cookie.split(";")[0]
                    prefs.edit {
                        putString(KEY_SESSION_COOKIE, sessionCookie)
                        putString(KEY_USER_EMAIL, email)
                    }
                    Log.d(TAG, "Zalogowano: $email")
                    return@withContext Pair(true, null)
                }
            }
            // The message comes from an "error" field in a JSON body; any parse failure, including
            // the empty-string body, gives the generic login error text.
            val errorMsg = try {
                JSONObject(responseText).getString("error")
            } catch (e: Exception) { "Błąd logowania" }
            Pair(false, errorMsg)
        } catch (e: Exception) {
            Log.e(TAG, "Błąd logowania", e)
            Pair(false, "Brak połączenia z serwerem")
        }
    }

    /**
     * Wylogowuje z serwera i usuwa cookie sesji.
     */
    suspend fun logout(): Boolean = withContext(Dispatchers.IO) {
        // A failed network call is only logged: the local session is cleared below in every case
        // and the method returns true regardless.
        try {
            val url = URL(LOGOUT_URL)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            sessionCookie?.let { connection.setRequestProperty("Cookie", it) }
            // Reading responseCode is what actually sends the request; its value is not used.
            connection.responseCode
            connection.disconnect()
        } catch (e: Exception) {
            Log.e(TAG, "Błąd wylogowania", e)
        }
        sessionCookie = null
        prefs.edit { remove(KEY_SESSION_COOKIE); remove(KEY_USER_EMAIL) }
        true
    }

    /**
     * Only the presence of a stored cookie is checked; the server is not asked whether the session
     * is still valid.
     */
    fun isLoggedInToServer(): Boolean = sessionCookie != null

    fun getLoggedInEmail(): String? = prefs.getString(KEY_USER_EMAIL, null)


    /**
     * Aktualizuje wszystkie pliki GeoJSON z serwera.
     * Automatycznie loguje się, jeśli sesja nie jest aktywna.
     */
    suspend fun updateGeoJsonFiles(onProgress: (Int, String) -> Unit, onComplete: (Boolean, String?) -> Unit) = withContext(Dispatchers.IO) {
        // The outer try covers failures outside the per-file loop and reports the exception
        // message through onComplete on the main thread.
        try {
            // Zaloguj, jeśli sesja nie jest aktywna
            if (!isLoggedInToServer()) {
                // The login result is not examined here. Downloads go ahead either way, and
                // downloadGeoJsonFile sends a Cookie header only when login has stored one.
                login(APP_EMAIL, APP_PASSWORD)
            }

            Log.d(TAG, "Rozpoczynam aktualizację plików GeoJSON")

            var successCount = 0
            var failCount = 0
            val totalFiles = GEOJSON_FILES.size

            // Pobierz każdy plik
            GEOJSON_FILES.entries.forEachIndexed { index, (fileName, url) ->
                try {
                    // Progress is the share of files done before this one. With 6 files, index 3
                    // gives 300 / 6 = 50. The 100 is sent only after the loop.
                    val progress = (index * 100) / totalFiles

                    // Aktualizuj postęp w wątku głównym
                    withContext(Dispatchers.Main) {
                        // Callbacks run on the main dispatcher so the caller may update UI from
                        // them; the downloads themselves stay on IO.
                        onProgress(progress, fileName)
                    }

                    // The per-file try lets one failing file count as a failure without stopping
                    // the remaining downloads.
                    val success = downloadGeoJsonFile(fileName, url)
                    if (success) {
                        // Only successful downloads get a fresh timestamp, so a failed file keeps
                        // its older time and still counts as stale in isUpdateRecommended.
                        successCount++
                        // Zapisz czas ostatniej aktualizacji
                        saveLastUpdateTime(fileName)
                        Log.d(TAG, "Zaktualizowano: $fileName")
                    } else {
                        failCount++
                        Log.w(TAG, "Nie udało się zaktualizować: $fileName")
                    }
                } catch (e: Exception) {
                    failCount++
                    Log.e(TAG, "Błąd aktualizacji pliku: $fileName", e)
                }
            }

            withContext(Dispatchers.Main) {
                onProgress(100, "")
                // The outcome has three cases. If every file succeeds, the result is (true, null).
                // If some succeed, the result is true with a count such as "4 z 6". If none
                // succeed, the result is false.
                if (failCount == 0) {
                    onComplete(true, null)
                } else if (successCount > 0) {
                    onComplete(true, "Zaktualizowano $successCount z $totalFiles plików")
                } else {
                    onComplete(false, "Nie udało się zaktualizować żadnego pliku")
                }
            }

            Log.d(TAG, "Aktualizacja zakończona. Sukces: $successCount, Błędy: $failCount")

        } catch (e: Exception) {
            Log.e(TAG, "Błąd podczas aktualizacji GeoJSON", e)
            withContext(Dispatchers.Main) {
                onComplete(false, e.message)
            }
        }
    }

    /**
     * Pobiera brakujące pliki GeoJSON z serwera.
     * Pomija pliki już istniejące lokalnie (sprawdzanie po nazwie).
     * Automatycznie loguje jeśli sesja nie jest aktywna.
     */
    suspend fun downloadMissingFiles(
        onProgress: (percent: Int, fileName: String) -> Unit,
        onComplete: (success: Boolean, error: String?) -> Unit
    ) {
        // Auto-login jeśli nie zalogowany
        if (!isLoggedInToServer()) {
            // Up to this point the method runs on the caller's dispatcher; login switches to IO by
            // itself.
            login(APP_EMAIL, APP_PASSWORD)
        }

        // A file counts as present by name alone, so an existing empty file is not fetched again
        // here, though getLocalGeoJsonPath still returns null for it.
        val missing = GEOJSON_FILES.filter { !File(assetsDataDir, it.key).exists() }
        // With nothing missing, success is reported at once and onProgress is never called.
        if (missing.isEmpty()) {
            withContext(Dispatchers.Main) { onComplete(true, null) }
            return
        }

        val total = missing.size

        withContext(Dispatchers.IO) {
            var successCount = 0
            // There is no per-file try here. downloadGeoJsonFile catches its own errors, but an
            // exception thrown from a callback leaves the loop and reaches the caller.
            missing.entries.forEachIndexed { index, (fileName, url) ->
                val percent = index * 100 / total
                withContext(Dispatchers.Main) { onProgress(percent, fileName) }

                val success = downloadGeoJsonFile(fileName, url)
                if (success) {
                    saveLastUpdateTime(fileName)
                    successCount++
                }
            }

            withContext(Dispatchers.Main) {
                onProgress(100, "")
                // Success means every missing file arrived: e.g. 2 of 3 downloaded gives false
                // together with the error text.
                val error = if (successCount < total) "Nie udało się pobrać wszystkich plików"
                            else null
                onComplete(successCount == total, error)
            }
        }
    }

    /**
     * Pobiera pojedynczy plik GeoJSON z serwera
     */
    private suspend fun downloadGeoJsonFile(fileName: String, urlString: String): Boolean = withContext(Dispatchers.IO) {
        // The temp file sits beside the target, e.g. CLIMB.geojson.tmp. An empty or interrupted
        // download therefore never replaces an existing target.
        val targetFile = File(assetsDataDir, fileName)
        val tempFile = File(assetsDataDir, "$fileName.tmp")

        return@withContext try {
            val connection = URL(urlString).openConnection() as HttpURLConnection
            connection.apply {
                // The 30-second connect and read timeouts are double the login ones; hitting one
                // throws and ends in the outer catch with false.
                connectTimeout = 30000
                readTimeout = 30000
                // Dodaj cookie sesji jeśli dostępne
                sessionCookie?.let { setRequestProperty("Cookie", it) }
            }

            try {
                val responseCode = connection.responseCode
                // Any status other than 200 returns false and leaves the target file as it was.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Pobierz plik do tymczasowego pliku
                    connection.inputStream.use { input ->
                        tempFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }

                    // Sprawdź czy plik nie jest pusty
                    if (tempFile.length() > 0) {
                        // Skopiuj plik tymczasowy do docelowego
                        tempFile.copyTo(targetFile, overwrite = true)
                        // The temp file is removed once copied; the finally block also deletes it
                        // on every other path, including an exception during the copy.
                        tempFile.delete()

                        // Sprawdź czy plik istnieje
                        if (targetFile.exists() && targetFile.length() > 0) {
                            Log.d(TAG, "Pobrano plik: $fileName (${targetFile.length()} bytes)")
                            true
                        } else {
                            Log.e(TAG, "Błąd zapisu pliku: $fileName")
                            false
                        }
                    } else {
                        Log.e(TAG, "Pobrany plik jest pusty: $fileName")
                        tempFile.delete()
                        false
                    }
                } else {
                    Log.e(TAG, "HTTP error $responseCode dla $fileName")
                    false
                }
            } finally {
                // disconnect runs whatever the outcome, so each call releases its connection
                // before returning.
                connection.disconnect()
                // Usuń tymczasowy plik jeśli istnieje
                if (tempFile.exists()) {
                    tempFile.delete()
                }
            }
        } catch (e: Exception) {
            // Errors from URL parsing, connecting or file I/O all become false, so callers only
            // ever see success or failure.
            Log.e(TAG, "Błąd pobierania pliku: $fileName", e)
            false
        }
    }

    /**
     * Sprawdza czy istnieją lokalne pliki GeoJSON
     */
    fun hasLocalGeoJsonFiles(): Boolean {
        // True only when every listed file exists, whatever its size; a single missing file makes
        // it false.
        return GEOJSON_FILES.keys.all { fileName ->
            File(assetsDataDir, fileName).exists()
        }
    }

    /**
     * Pobiera ścieżkę do lokalnego pliku GeoJSON
     * Zwraca null jeśli plik nie istnieje lub jest pusty (należy pobrać z serwera)
     */
    fun getLocalGeoJsonPath(fileName: String): String? {
        val file = File(assetsDataDir, fileName)
        // Unlike hasLocalGeoJsonFiles, a zero-length file is treated as absent here.
        return if (file.exists() && file.length() > 0) {
            file.absolutePath
        } else {
            null
        }
    }

    /**
     * Zapisuje czas ostatniej aktualizacji dla pliku
     */
    private fun saveLastUpdateTime(fileName: String) {
        prefs.edit {
            putLong(KEY_LAST_UPDATE + fileName, System.currentTimeMillis())
        }
    }

    /**
     * Pobiera czas ostatniej aktualizacji dla pliku
     */
    fun getLastUpdateTime(fileName: String): Long {
        // 0 is returned when no timestamp is stored. The formatter shows that as "Nigdy", the
        // statistics skip it, and isUpdateRecommended counts it as stale.
        return prefs.getLong(KEY_LAST_UPDATE + fileName, 0)
    }

    /**
     * Pobiera sformatowany czas ostatniej aktualizacji
     */
    fun getLastUpdateTimeFormatted(fileName: String): String {
        val timestamp = getLastUpdateTime(fileName)
        return if (timestamp != 0L) {
            // Pattern example: a timestamp on 5 March at 14:07 formats as 05.03.yyyy 14:07 in
            // 24-hour time.
            val format = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            format.format(Date(timestamp))
        } else {
            "Nigdy"
        }
    }

    /**
     * Sprawdza czy potrzebna jest aktualizacja plików
     * (np. co 7 dni lub jeśli pliki nie istnieją)
     */
    fun isUpdateRecommended(): Boolean {
        // A missing file alone is enough; timestamps are only checked when every file is present.
        if (!hasLocalGeoJsonFiles()) {
            // Brak plików - zalecana aktualizacja
            return true
        }
        
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the last factor is Long, so the result is
        // Long.
        val oneWeekMs = 7 * 24 * 60 * 60 * 1000L
        val currentTime = System.currentTimeMillis()
        
        // Sprawdź czy choć jeden plik jest starszy niż tydzień
        for (fileName in GEOJSON_FILES.keys) {
            val lastUpdate = getLastUpdateTime(fileName)
            // A file with no stored timestamp has 0, which is always before the cutoff, so it
            // triggers an update.
            if (lastUpdate < currentTime - oneWeekMs) {
                return true
            }
        }
        
        return false
    }

    /**
     * Usuwa lokalne pliki GeoJSON
     */
    fun deleteLocalGeoJsonFiles(): Boolean {
        return try {
            var deletedCount = 0
            // Only files that existed and were actually deleted lose their timestamp. The method
            // returns true even if a deletion failed, and false only when an exception is thrown.
            GEOJSON_FILES.keys.forEach { fileName ->
                val file = File(assetsDataDir, fileName)
                if (file.exists() && file.delete()) {
                    deletedCount++
                    // Usuń też informacje o aktualizacji
                    prefs.edit {
                        remove(KEY_LAST_UPDATE + fileName)
                    }
                }
            }
            Log.d(TAG, "Usunięto $deletedCount plików GeoJSON")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Błąd usuwania plików GeoJSON", e)
            false
        }
    }

    /**
     * Zwraca statystyki aktualizacji
     */
    fun getUpdateStatistics(): UpdateStatistics {
        // sizeKB divides bytes by 1024.0, e.g. 51,200 bytes → 50.0; a missing file counts as 0.0.
        val files = GEOJSON_FILES.keys.map { fileName ->
            val file = File(assetsDataDir, fileName)
            FileUpdateInfo(
                fileName = fileName,
                exists = file.exists(),
                sizeKB = if (file.exists()) file.length() / 1024.0 else 0.0,
                lastUpdate = getLastUpdateTime(fileName),
                lastUpdateFormatted = getLastUpdateTimeFormatted(fileName)
            )
        }
        
        val totalSize = files.sumOf { it.sizeKB }
        // Zero timestamps are filtered out so the minimum is the earliest real update; with none
        // left it is 0 and shown as "Brak danych".
        val oldestUpdate = files.map { it.lastUpdate }.filter { it > 0 }.minOrNull() ?: 0L
        
        // updateRecommended reruns the existence and timestamp checks through isUpdateRecommended
        // rather than reusing the list built above.
        return UpdateStatistics(
            totalFiles = GEOJSON_FILES.size,
            downloadedFiles = files.count { it.exists },
            totalSizeKB = totalSize,
            oldestUpdate = oldestUpdate,
            oldestUpdateFormatted = if (oldestUpdate > 0) {
                SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(oldestUpdate))
            } else {
                "Brak danych"
            },
            fileStats = files,
            updateRecommended = isUpdateRecommended()
        )
    }
}
