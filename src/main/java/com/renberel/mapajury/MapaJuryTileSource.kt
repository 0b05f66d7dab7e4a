/*
 * Serves 256-pixel JPEG map tiles for zoom 8 to 17 from the given base URLs, leaving URL building
 * to the osmdroid XY scheme.
 */
package com.renberel.mapajury

import com.renberel.mapajury.tiles.TileDownloadManager
import org.osmdroid.tileprovider.tilesource.XYTileSource

/**
 * Custom tile source for mapajury.pl
 */
class MapaJuryTileSource(baseUrls: Array<String>) : XYTileSource(
    TileDownloadManager.SOURCE_MAPAJURY,
    8,   // minZoomLevel
    17,  // maxZoomLevel
    256, // tileSizePixels
    ".jpg",  // imageFileNameEnding
    baseUrls  // baseUrl array
) {
    /**
     * Returns the inherited URL unchanged and only adds a debug log of it.
     */
    override fun getTileURLString(pMapTileIndex: Long): String {
        val result = super.getTileURLString(pMapTileIndex)
        android.util.Log.d("MainActivity", "Requesting tile: $result")
        return result
    }
}
