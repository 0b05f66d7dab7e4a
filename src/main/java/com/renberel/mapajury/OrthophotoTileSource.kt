/*
 * Turns each osmdroid tile index into a WMS 1.3.0 GetMap request for a 256-pixel PNG of the Raster
 * layer, for zoom 1 to 19. The tile's bounding box is worked out in degrees from the x/y/zoom tile
 * numbering. It is then appended to the base URL latitude first, the axis order EPSG:4326 uses in
 * WMS 1.3.0.
 */
package com.renberel.mapajury

import com.renberel.mapajury.tiles.TileDownloadManager
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.MapTileIndex
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.pow
import kotlin.math.sinh

class OrthophotoTileSource(baseUrls: Array<String>) : OnlineTileSourceBase(
    TileDownloadManager.SOURCE_ORTHO,
    1,       // minZoom
    19,      // maxZoom
    256,     // tileSizePixels
    ".png",  // imageFilenameEnding
    baseUrls
) {
    override fun getTileURLString(pMapTileIndex: Long): String {
        val z = MapTileIndex.getZoom(pMapTileIndex)
        val x = MapTileIndex.getX(pMapTileIndex)
        val y = MapTileIndex.getY(pMapTileIndex)

        // Calculate bounding box in EPSG:4326
        val n = 2.0.pow(z).toInt()
        // Longitude is linear in x: at zoom 1, n = 2, so tile x = 1 spans 0 to 180 degrees.
        val minLonDeg = x * 360.0 / n - 180.0
        val maxLonDeg = (x + 1) * 360.0 / n - 180.0
        // This is the inverse Mercator formula. Row y + 1 gives the southern edge because y grows
        // southward, so at zoom 1, tile y = 0 spans about 0 to 85.05 degrees.
        val minLatRad = atan(sinh(PI * (1 - 2.0 * (y + 1) / n)))
        val maxLatRad = atan(sinh(PI * (1 - 2.0 * y / n)))
        val minLatDeg = Math.toDegrees(minLatRad)
        val maxLatDeg = Math.toDegrees(maxLatRad)

        // WMS GetMap request
        return baseUrl +
                "SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap" +
                "&LAYERS=Raster" +
                "&STYLES=&FORMAT=image/png&TRANSPARENT=false" +
                "&HEIGHT=256&WIDTH=256" +
                "&CRS=EPSG:4326" +
                "&BBOX=$minLatDeg,$minLonDeg,$maxLatDeg,$maxLonDeg"
    }
}
