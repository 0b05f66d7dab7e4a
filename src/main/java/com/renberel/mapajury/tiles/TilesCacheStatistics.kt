package com.renberel.mapajury.tiles

/**
 * Tiles on disk: their count, their size in MB and the time of the last download (0 when none).
 */
data class TilesCacheStatistics(
    val count: Int,
    val sizeMB: Double,
    val lastDownload: Long
)
