package com.renberel.mapajury.data

/**
 * Data class representing download statistics
 */
data class DownloadStatistics(
    val totalSize: Double,
    val totalFiles: Int,
    val downloadProgress: Int,
    val isFullyDownloaded: Boolean,
    val gminaStats: Map<String, GminaStatistics>
)
