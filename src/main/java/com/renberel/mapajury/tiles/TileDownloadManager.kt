/*
 * Downloads map tiles for a latitude/longitude box over a range of zoom levels into a per-source
 * folder under the app's files directory, and keeps simple download counters in SharedPreferences.
 * downloadAllAvailableTiles passes a fixed box to downloadVisibleAreaTiles, which expands the box
 * into tile coordinates with calculateTilesInBounds and then fetches each tile in turn with
 * downloadTile. Progress and completion callbacks are switched to the main thread, while the
 * network and file work runs on the IO dispatcher. The cache statistics, cache clearing and
 * estimate helpers read the same tile folder and preference keys.
 */
package com.renberel.mapajury.tiles

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.tan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.BoundingBox

class TileDownloadManager(context: Context) {

    companion object {
        private const val TAG = "TileDownloadManager"
        private const val PREFS_NAME = "tile_download_prefs"
        private const val KEY_DOWNLOADED_TILES = "downloaded_tiles_count"
        private const val KEY_LAST_DOWNLOAD = "last_download_timestamp"

        const val SOURCE_MAPAJURY = "mapajury.pl"
        const val SOURCE_NMT = "NMT"
        const val SOURCE_ORTHO = "Orthophoto"
        const val SOURCE_CARTO = "CartoDB"
        const val SOURCE_OSM = "Mapnik"
    }

    /**
     * Holds the running total of downloaded tiles and the time of the last batch download, both
     * written by updateDownloadStats.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val osmdroidDir = File(context.filesDir, "osmdroid")
    /**
     * Tiles are stored under tilesDir as <source name>/<zoom>/<x>/<y>.tile.
     */
    private val tilesDir = File(osmdroidDir, "tiles")

    init {
        if (!tilesDir.exists()) {
            tilesDir.mkdirs()
        }
        Log.d(TAG, "TileDownloadManager initialized at: ${tilesDir.absolutePath}")
    }

    /**
     * Pobiera kafelki dla widocznego obszaru bounding box
     */
    suspend fun downloadVisibleAreaTiles(
        tileSource: ITileSource,
        boundingBox: BoundingBox,
        minZoom: Int,
        maxZoom: Int,
        onProgress: (current: Int, total: Int, zoomLevel: Int) -> Unit,
        onComplete: (success: Boolean, message: String?) -> Unit
    ) = withContext(Dispatchers.IO) {
        // A tile range of minZoom > maxZoom gives an empty list and reports failure, not success.
        try {
            Log.d(TAG, "Rozpoczynam pobieranie kafelków dla obszaru: ${tileSource.name()}")

            val tilesToDownload = calculateTilesInBounds(boundingBox, minZoom, maxZoom)
            Log.d(TAG, "Do pobrania: ${tilesToDownload.size} kafelków")

            if (tilesToDownload.isEmpty()) {
                withContext(Dispatchers.Main) {
                    onComplete(false, "Brak kafelków do pobrania")
                }
                return@withContext
            }

            var downloadedCount = 0
            var failedCount = 0
            var skippedCount = 0

            // Tile exceptions are caught per tile, so one bad tile does not stop the loop; a
            // cancellation of the caller's coroutine is passed on and ends it.
            tilesToDownload.forEachIndexed { index, tile ->
                try {
                    val (zoom, x, y) = tile

                    withContext(Dispatchers.Main) {
                        // The index is zero-based, so the first call reports 0 and the last
                        // reports total - 1; total itself is never reported.
                        onProgress(index, tilesToDownload.size, zoom)
                    }

                    val success = downloadTile(tileSource, zoom, x, y)
                    if (success) {
                        downloadedCount++
                    } else {
                        // A false result covers a non-200 response, an unsupported source and any
                        // error caught inside downloadTile, so those tiles count as skipped rather
                        // than failed.
                        skippedCount++
                    }

                    // Krótka pauza co 20 kafelków
                    if ((index + 1) % 20 == 0) {
                        // Runs after tiles 20, 40, 60 and so on, giving a 50 ms pause per 20
                        // requests.
                        delay(50)
                    }

                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    failedCount++
                    Log.e(TAG, "Błąd kafelka $index: $tile", e)
                }
            }

            // Only tiles that were actually written are added to the stored total.
            updateDownloadStats(downloadedCount)

            val message = buildString {
                append("Pobrano: $downloadedCount")
                append("\nPominięto/Błąd: ${skippedCount + failedCount}")
            }

            withContext(Dispatchers.Main) {
                // Success is reported whenever the loop finishes, even if every tile was skipped
                // or failed; the counts are in the message.
                onComplete(true, message)
            }

        } catch (e: Exception) {
            Log.e(TAG, "Błąd pobierania zbiorczego", e)
            withContext(Dispatchers.Main) {
                onComplete(false, e.message)
            }
        }
    }

    /**
     * Pobiera kafelki dla całego obszaru Polski (Ograniczone BBOX)
     */
    suspend fun downloadAllAvailableTiles(
        tileSource: ITileSource,
        minZoom: Int,
        maxZoom: Int,
        onProgress: (current: Int, total: Int, zoomLevel: Int) -> Unit,
        onComplete: (success: Boolean, message: String?) -> Unit
    ) {
        // Polska: roughly 24.1E - 14.1E, 49.0N - 54.5N
        val polandBbox = BoundingBox(54.5, 24.1, 49.0, 14.1)
        // The box is built as north, east, south, west, as osmdroid's BoundingBox constructor
        // expects.
        downloadVisibleAreaTiles(tileSource, polandBbox, minZoom, maxZoom, onProgress, onComplete)
    }

    /**
     * Pobiera pojedynczy kafelek
     */
    internal fun downloadTile(tileSource: ITileSource, zoom: Int, x: Int, y: Int): Boolean {
        var connection: HttpURLConnection? = null
        try {
            // The target path is computed before any check, but nothing is written unless the
            // server answers 200.
            val tileFile = getTileFile(tileSource, zoom, x, y)

            // URL budowa dla różnych serwerów
            if (tileSource !is OnlineTileSourceBase) return false

            // Ręczna konstrukcja URL w zależności od nazwy serwera
            val urlString = when (tileSource.name()) {
                // Only these two source names have a URL; every other name returns false without a
                // network call.
                SOURCE_MAPAJURY -> "https://tiles-server.example/maps/$zoom/$x/$y.jpg"
                SOURCE_NMT -> "https://tiles-server.example/LIDAR/$zoom/$x/$y.jpg"
                else -> return false
            }

            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.setRequestProperty("User-Agent", "MapaJury/2.0")

            // Any other code, including redirects and 404, leaves the cache untouched and returns
            // false.
            if (connection.responseCode == 200) {
                tileFile.parentFile?.mkdirs()

                // Pobieranie do cache'a
                connection.inputStream.use { input ->
                    tileFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                // Ustawiamy czas modyfikacji na bieżący
                tileFile.setLastModified(System.currentTimeMillis())
                return true
            }
            return false

        } catch (e: Exception) {
            // Błędy pobierania pojedynczych kafelków nie są logowane
            return false
        } finally {
            connection?.disconnect()
        }
    }

    private fun getTileFile(tileSource: ITileSource, zoom: Int, x: Int, y: Int): File {
        return File(tilesDir, "${tileSource.name()}/$zoom/$x/$y.tile")
    }

    /**
     * Statystyki (opcjonalnie nazwa folderu)
     */
    fun getTilesCacheStatistics(sourceName: String? = null): TilesCacheStatistics {
        // A null name measures the whole tile cache; otherwise only that source's folder.
        val dir = if (sourceName != null) File(tilesDir, sourceName) else tilesDir
        if (!dir.exists()) return TilesCacheStatistics(0, 0.0, 0)

        var count = 0
        var size = 0L
        dir.walkTopDown().forEach { file ->
            if (file.isFile && (file.name.endsWith(".jpg") || file.name.endsWith(".png") || file.name.endsWith(".tile"))) {
                count++
                size += file.length()
            }
        }
        // Size is converted from bytes to MiB; the timestamp is 0 if no batch download has been
        // recorded.
        return TilesCacheStatistics(count, size / (1024.0 * 1024.0), prefs.getLong(KEY_LAST_DOWNLOAD, 0))
    }

    fun clearTilesCache(sourceName: String? = null): Boolean {
        return try {
            val dir = if (sourceName != null) File(tilesDir, sourceName) else tilesDir
            if (dir.exists()) {
                dir.deleteRecursively()
                // The folder is recreated so later downloads and statistics find it in place.
                dir.mkdirs()
            }
            // Only a full clear resets the tile counter, and the last-download timestamp is kept
            // in both cases.
            if (sourceName == null) prefs.edit().putInt(KEY_DOWNLOADED_TILES, 0).apply()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Błąd czyszczenia cache", e)
            false
        }
    }

    fun estimateTileCount(boundingBox: BoundingBox, minZoom: Int, maxZoom: Int): Int {
        return calculateTilesInBounds(boundingBox, minZoom, maxZoom).size
    }

    /**
     * Assumes about 25 KB per tile and returns megabytes, e.g. 1024 tiles give 25.0.
     */
    fun estimateDownloadSize(tileCount: Int): Double = (tileCount * 25.0) / 1024.0

    // --- Helpery matematyczne ---

    internal fun calculateTilesInBounds(bbox: BoundingBox, minZ: Int, maxZ: Int): List<Triple<Int, Int, Int>> {
        val tiles = mutableListOf<Triple<Int, Int, Int>>()
        for (z in minZ..maxZ) {
            val minX = lon2tile(bbox.lonWest, z)
            val maxX = lon2tile(bbox.lonEast, z)
            // Tile y grows southward, so the northern edge gives the smallest y.
            val minY = lat2tile(bbox.latNorth, z)
            val maxY = lat2tile(bbox.latSouth, z)

            for (x in minX..maxX) {
                for (y in minY..maxY) {
                    tiles.add(Triple(z, x, y))
                }
            }
        }
        return tiles
    }

    /**
     * Maps longitude linearly onto 2^zoom columns and truncates, e.g. lon 14.1 at zoom 5 gives
     * 194.1 / 360 * 32 = 17.25, which becomes 17.
     */
    private fun lon2tile(lon: Double, zoom: Int): Int = ((lon + 180.0) / 360.0 * (1 shl zoom)).toInt()

    private fun lat2tile(lat: Double, zoom: Int): Int {
        val latRad = Math.toRadians(lat)
        // Web Mercator row: for lat 49.0 at zoom 5, ln(tan + sec) = 0.984, (1 - 0.984 / π) / 2 *
        // 32 = 10.99, truncated to 10.
        return ((1.0 - ln(tan(latRad) + 1.0 / cos(latRad)) / Math.PI) / 2.0 * (1 shl zoom)).toInt()
    }

    internal fun updateDownloadStats(newTiles: Int) {
        // Reads the previous total and writes the sum together with the current time in one
        // asynchronous apply.
        val prev = prefs.getInt(KEY_DOWNLOADED_TILES, 0)
        prefs.edit()
            .putInt(KEY_DOWNLOADED_TILES, prev + newTiles)
            .putLong(KEY_LAST_DOWNLOAD, System.currentTimeMillis())
            .apply()
    }
}
