/*
 * Resolves map tiles addressed by zoom/x/y to files under the app's private storage. Tiles bundled
 * in the app assets are copied into storage and used first. Otherwise a tile already on disk is
 * served, with an in-memory LRU layer in front of it, and tiles at zoom 14 to 17 are downloaded
 * over HTTP when missing or refreshed in the background when stale. A map of in-flight jobs lets
 * concurrent requests for one tile share a single download. A running byte count kept in shared
 * preferences triggers deleting the oldest downloaded tiles once the size limit is reached.
 */
package com.renberel.mapajury.tiles

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.LruCache
import androidx.core.content.edit
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class TileManager(private val context: Context) {

    companion object {
        private const val TAG = "TileManager"
        private const val TILES_DIR = "osmdroid/tiles/tilehost.example"
        private const val CACHE_SIZE_LIMIT_BYTES = 20L * 1024 * 1024 * 1024 // 20 GB

        private const val TILE_VALIDITY_PERIOD_MS = 365L * 24 * 60 * 60 * 1000 // 1 year
        private const val BASE_URL = "https://tilehost.example/maps"
        private const val KEY_CACHE_SIZE = "cache_size"
        private const val KEY_LAST_CLEANUP = "last_cleanup"
    }

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Maps a "zoom/x/y" key to the job downloading that tile; each job removes its own entry in
     * its finally block.
     */
    private val downloadingTiles = ConcurrentHashMap<String, Job>()
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val prefs: SharedPreferences = context.getSharedPreferences("tile_cache_prefs", Context.MODE_PRIVATE)
    /**
     * LruCache does not override sizeOf here, so the limit is 50 tiles, not 50 bytes.
     */
    private val memoryCache = LruCache<String, ByteArray>(50)


    /**
     * Only downloads add to this value, and a cleanup replaces it with a fresh scan of the tiles
     * directory, so between cleanups it can drift from the real disk usage.
     */
    private var currentCacheSize: Long = prefs.getLong(KEY_CACHE_SIZE, 0L)

    /**
     * Building an instance may already launch a cleanup on the IO scope, so the constructor can
     * start disk work.
     */
    init {
        schedulePeriodicCleanup()
        Log.d(TAG, "TileManager initialized. Cache size: ${formatBytes(currentCacheSize)}")
    }

    /**
     * Creates the zoom/x directory as a side effect, so callers may write the returned file
     * directly; for example, zoom 15, x 100, y 200 gives
     * files/osmdroid/tiles/tilehost.example/15/100/200.tile.
     */
    fun getTileFile(zoom: Int, x: Int, y: Int): File {
        val zoomDir = File(context.filesDir, "$TILES_DIR/$zoom/$x")
        if (!zoomDir.exists()) zoomDir.mkdirs()
        return File(zoomDir, "$y.tile")
    }

    /**
     * Returns null when the asset is absent; the caller owns the returned stream and must close
     * it.
     */
    fun getTileFromAssets(zoom: Int, x: Int, y: Int): InputStream? {
        return try {
            context.assets.open("$TILES_DIR/$zoom/$x/$y.jpg")
        } catch (e: IOException) {
            null
        }
    }

    private fun isTileValid(tileFile: File): Boolean {
        return tileFile.exists() && tileFile.length() > 0
    }


    /**
     * A missing file is never stale; a present one is stale once its modification time is more
     * than 365 days old.
     */
    private fun isTileStale(tileFile: File): Boolean {
        if (!tileFile.exists()) return false
        val age = System.currentTimeMillis() - tileFile.lastModified()
        return age > TILE_VALIDITY_PERIOD_MS
    }


    /**
     * Checks memory first, then the disk file, and promotes a disk hit into memory; a missing,
     * empty or unreadable file yields null.
     */
    private fun getCachedTileData(zoom: Int, x: Int, y: Int): ByteArray? {
        val key = "$zoom/$x/$y"


        memoryCache.get(key)?.let { return it }


        val tileFile = getTileFile(zoom, x, y)
        if (isTileValid(tileFile)) {
            return try {
                val data = tileFile.readBytes()
                memoryCache.put(key, data)
                data
            } catch (e: Exception) {
                Log.e(TAG, "Error reading cached tile: $key", e)
                null
            }
        }

        return null
    }

    /**
     * Resolution order is assets, then cache, then network. The network is only used for zoom 14
     * to 17; other zooms return null when no cached file exists.
     */
    suspend fun downloadTile(zoom: Int, x: Int, y: Int, forceRefresh: Boolean = false): File? {
        val tileKey = "$zoom/$x/$y"
        val tileFile = getTileFile(zoom, x, y)

        try {

            // An asset tile always wins, even over a newer downloaded file, and forceRefresh does
            // not skip it.
            getTileFromAssets(zoom, x, y)?.use { assetStream ->
                return ensureTileInStorage(zoom, x, y, assetStream)
            }

            val cachedData = getCachedTileData(zoom, x, y)

            if (cachedData != null) {
                Log.d(TAG, "Serving cached tile: $tileKey")


                // A fresh cache hit is returned at once unless forceRefresh is set.
                if (!isTileStale(tileFile) && !forceRefresh) {
                    return tileFile
                }


                // The stale file is returned immediately while the download runs on the scope.
                // Outside zoom 14 to 17 a stale tile is returned without any refresh.
                if (zoom in 14..17) {
                    Log.d(TAG, "Tile is stale, refreshing in background: $tileKey")
                    scope.launch {
                        try {
                            downloadTileWithCacheManagement(zoom, x, y, tileFile, tileKey)

                            // Removes the memory entry once the refresh finishes, so the next read
                            // comes from the disk file again.
                            memoryCache.remove(tileKey)
                            Log.d(TAG, "Background refresh done: $tileKey")
                        } catch (e: Exception) {
                            Log.e(TAG, "Background refresh failed: $tileKey", e)
                        }
                    }
                }
                return tileFile
            }

            if (zoom in 14..17) {
                return downloadTileWithCacheManagement(zoom, x, y, tileFile, tileKey)
            }

            return null
        } catch (e: Exception) {
            Log.e(TAG, "Error in downloadTile for $tileKey", e)
        }

        // Reached only after an exception; any non-empty file already on disk is still returned.
        return if (tileFile.exists() && tileFile.length() > 0) tileFile else null
    }

    /**
     * Copies only when the storage file is missing. An existing file is returned unchanged, and
     * the stream is then left unread.
     */
    private suspend fun ensureTileInStorage(zoom: Int, x: Int, y: Int, assetStream: InputStream): File {
        val tileFile = getTileFile(zoom, x, y)
        if (!tileFile.exists()) {
            withContext(Dispatchers.IO) {
                try {
                    tileFile.parentFile?.mkdirs()
                    FileOutputStream(tileFile).use { assetStream.copyTo(it) }
                    Log.d(TAG, "Copied tile from assets to storage: $zoom/$x/$y")
                } catch (e: IOException) {
                    // A partial copy is removed, so it is copied again next time.
                    tileFile.delete()
                    Log.e(TAG, "Error copying tile from assets: $zoom/$x/$y", e)
                }
            }
        }
        return tileFile
    }

    private suspend fun downloadTileWithCacheManagement(
        zoom: Int, x: Int, y: Int, tileFile: File, tileKey: String
    ): File? {
        // A second caller for the same tile waits for the active download and then checks the
        // file, instead of issuing another request.
        downloadingTiles[tileKey]?.let { existingJob ->
            if (existingJob.isActive) {
                Log.d(TAG, "Tile already downloading: $tileKey")
                existingJob.join()
                return if (tileFile.exists() && tileFile.length() > 0) tileFile else null
            }
        }


        // Cleanup runs inline here, so this download waits until the cleanup scan finishes.
        if (currentCacheSize >= CACHE_SIZE_LIMIT_BYTES) {
            Log.w(TAG, "Cache size limit reached, cleaning up before download")
            cleanupOldTiles()
        }

        // The job is lazy so it cannot run before it is registered. A job that loses the
        // putIfAbsent race is cancelled before it starts, so its finally block never runs and
        // never removes the winner's entry.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                downloadTileFromServer(zoom, x, y, tileFile, tileKey)
            } catch (e: Exception) {
                Log.e(TAG, "Error downloading tile: $tileKey", e)
            } finally {
                downloadingTiles.remove(tileKey)
            }
        }

        // The check and the insert are one step: a caller that loses the race joins the running job.
        downloadingTiles.putIfAbsent(tileKey, job)?.let { runningJob ->
            job.cancel()
            runningJob.join()
            return if (tileFile.exists() && tileFile.length() > 0) tileFile else null
        }
        // Joining a lazy job also starts it.
        job.join()

        // The job swallows its errors, so success is judged by the file. After a failed refresh
        // this can return the older file.
        return if (tileFile.exists() && tileFile.length() > 0) tileFile else null
    }



    /**
     * On a 2xx response, writes the file, stores the bytes in memory and adds their size to the
     * persisted count; a non-2xx response only logs and leaves any existing file untouched.
     */
    private suspend fun downloadTileFromServer(zoom: Int, x: Int, y: Int, tileFile: File, tileKey: String) {
        val url = "$BASE_URL/$zoom/$x/$y.jpg"
        val request = Request.Builder().url(url).header("Cache-Control", "max-age=2592000").build()

        return withContext(Dispatchers.IO) {
            try {
                httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val data = response.body.bytes()
                        tileFile.parentFile?.mkdirs()


                        tileFile.writeBytes(data)


                        // Resets the modification time that isTileStale measures against.
                        tileFile.setLastModified(System.currentTimeMillis())


                        memoryCache.put(tileKey, data)

                        // Locks on the manager so concurrent downloads do not lose updates to the
                        // running total.
                        synchronized(this@TileManager) {
                            currentCacheSize += data.size
                            prefs.edit { putLong(KEY_CACHE_SIZE, currentCacheSize) }
                        }

                        Log.d(TAG, "Downloaded and cached tile: $tileKey, size: ${data.size} bytes")
                    } else {
                        Log.w(TAG, "Failed to download tile: $tileKey, response: ${response.code}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error downloading tile: $tileKey", e)
                // Rethrows after logging; the caller's job catch handles it.
                throw e
            }
        }
    }

    private fun schedulePeriodicCleanup() {
        val lastCleanup = prefs.getLong(KEY_LAST_CLEANUP, 0)
        // Six months is counted as 180 days. When no cleanup time is stored, the default 0 makes
        // the first construction always launch one.
        val sixMonthsMs = 6L * 30 * 24 * 60 * 60 * 1000
        if (System.currentTimeMillis() - lastCleanup > sixMonthsMs) {
            scope.launch { cleanupOldTiles() }
        }
    }

    /**
     * Deletes files only when the tracked size exceeds the limit. It then rescans the disk to
     * reset the count and stamps the cleanup time.
     */
    suspend fun cleanupOldTiles() = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Starting tile cleanup (size-based only, no expiry deletion)...")


            val freed = if (currentCacheSize > CACHE_SIZE_LIMIT_BYTES) {
                // The target is 80% of the limit, 16 GB. With a tracked size of 21 GB, it asks to
                // free 5 GB.
                val target = CACHE_SIZE_LIMIT_BYTES * 8 / 10
                cleanupExcessTiles(currentCacheSize - target)
            } else 0L



            currentCacheSize = calculateActualCacheSize()
            prefs.edit {
                putLong(KEY_CACHE_SIZE, currentCacheSize)
                putLong(KEY_LAST_CLEANUP, System.currentTimeMillis())
            }

            // Clear memory cache after cleanup
            memoryCache.evictAll()

            Log.d(TAG, "Cleanup completed: freed ${formatBytes(freed)} (size limit enforcement only)")
            Log.d(TAG, "Current cache size: ${formatBytes(currentCacheSize)}")
        } catch (e: Exception) {
            Log.e(TAG, "Error during cleanup", e)
        }
    }

    /**
     * Sprawdza czy dla danego pliku w cache'u istnieje odpowiadający mu plik asset
     */
    private fun hasCorrespondingAssetTile(cacheFile: File): Boolean {
        // Maps a storage file back to an asset path; any failure to open the asset, including a
        // non-matching path, counts as no asset.
        return try {

            val cachePath = cacheFile.absolutePath
            val tilesIndex = cachePath.indexOf("/$TILES_DIR/")
            if (tilesIndex < 0) return false

            // Skips the slash on each side of the directory name. For example,
            // ".../tilehost.example/15/100/200.tile" gives "15/100/200.tile", so y becomes "200"
            // and the asset checked is ".../15/100/200.jpg".
            val relativePath = cachePath.substring(tilesIndex + TILES_DIR.length + 2)
            val parts = relativePath.split("/")
            if (parts.size != 3) return false


            val zoom = parts[0]
            val x = parts[1]
            val y = parts[2].removeSuffix(".jpg").removeSuffix(".tile")

            // Sprawdź czy w asset istnieje plik .jpg dla tych samych współrzędnych
            val assetPath = "$TILES_DIR/$zoom/$x/$y.jpg"

            context.assets.open(assetPath).close()
            true
        } catch (e: Exception) {

            false
        }
    }

    /**
     * The parameter is the number of bytes to free, not a final size. Files that have an asset
     * copy are never deleted, since they would be restored from assets anyway.
     */
    private fun cleanupExcessTiles(targetSize: Long): Long {
        var freed = 0L
        var removed = 0


        // Sorted by modification time, oldest first, so the least recently written tiles go first.
        val cacheFiles = File(context.filesDir, TILES_DIR).walkTopDown()
            .filter { it.isFile && (it.name.endsWith(".jpg") || it.name.endsWith(".tile")) }
            .filter { file -> !hasCorrespondingAssetTile(file) }
            .map { it to it.lastModified() }
            .sortedBy { it.second }

        for ((file, _) in cacheFiles) {
            // Stops once enough bytes are freed. The last file deleted can take the total past the
            // target.
            if (freed >= targetSize) break
            val size = file.length()
            // Only a successful delete counts toward the freed bytes.
            if (file.delete()) {
                freed += size
                removed++

            }
        }
        Log.d(TAG, "Cleaned up excess: removed $removed tiles, freed ${formatBytes(freed)}")
        return freed
    }

    private fun calculateActualCacheSize(): Long {
        var totalSize: Long = 0
        val tilesDir = File(context.filesDir, TILES_DIR)
        if (tilesDir.exists()) {
            // Counts only .jpg and .tile files, matching what cleanupExcessTiles considers.
            tilesDir.walkTopDown().filter { it.isFile && (it.name.endsWith(".jpg") || it.name.endsWith(".tile")) }.forEach { totalSize += it.length() }
        }
        return totalSize
    }

    /**
     * Copies every asset tile for zoom 10 to 13 into storage in the background, skipping tiles
     * whose storage file already exists. An error in one zoom level is logged and the next level
     * still runs.
     */
    fun preloadStaticTiles() {
        scope.launch {
            Log.d(TAG, "Starting static tiles preload...")
            for (zoom in 10..13) {
                try {
                    context.assets.list("$TILES_DIR/$zoom")?.forEach { xDir ->
                        context.assets.list("$TILES_DIR/$zoom/$xDir")?.forEach { yFile ->
                            if (yFile.endsWith(".jpg")) {
                                // Entries whose names are not integers are skipped.
                                val x = xDir.toIntOrNull() ?: return@forEach
                                val y = yFile.removeSuffix(".jpg").toIntOrNull() ?: return@forEach
                                val tileFile = getTileFile(zoom, x, y)
                                if (!tileFile.exists()) {
                                    getTileFromAssets(zoom, x, y)?.use { stream -> ensureTileInStorage(zoom, x, y, stream) }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error preloading tiles for zoom $zoom", e)
                }
            }
            Log.d(TAG, "Static tiles preload completed")
        }
    }



    /**
     * Divides by 1024 until the value is below 1024 or the unit is TB; for example, 1536 gives
     * "1.50 KB".
     */
    private fun formatBytes(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unitIndex = 0
        while (value >= 1024 && unitIndex < units.size - 1) {
            value /= 1024
            unitIndex++
        }
        return String.format("%.2f %s", value, units[unitIndex])
    }

    /**
     * Cancels the whole scope, stopping in-flight downloads, refreshes and preloads. Launches on a
     * cancelled scope do not run, so the instance should not be used afterwards.
     */
    fun cleanup() {
        scope.cancel()
        downloadingTiles.clear()

        memoryCache.evictAll()
        Log.d(TAG, "TileManager cleanup completed")
    }
}
