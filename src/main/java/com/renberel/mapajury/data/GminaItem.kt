package com.renberel.mapajury.data

/**
 * Wpis pojedynczej gminy.
 */
data class GminaItem(
    val gminaNumber: String,
    val caves: Int,
    val files: Int,
    val sizeMB: Double,
    val lastUpdateTime: Long,
    val lastUpdateFormatted: String,
    val isDownloaded: Boolean,
    val updateRecommended: Boolean
)
