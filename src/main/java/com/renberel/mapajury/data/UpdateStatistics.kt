package com.renberel.mapajury.data

/**
 * Statistics of the downloaded updates
 */
data class UpdateStatistics(
    val totalFiles: Int,
    val downloadedFiles: Int,
    val totalSizeKB: Double,
    val oldestUpdate: Long,
    val oldestUpdateFormatted: String,
    val fileStats: List<FileUpdateInfo>,
    val updateRecommended: Boolean
)
