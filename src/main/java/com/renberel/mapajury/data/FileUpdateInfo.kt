package com.renberel.mapajury.data

/**
 * Data class representing file update metadata
 */
data class FileUpdateInfo(
    val fileName: String,
    val exists: Boolean,
    val sizeKB: Double,
    val lastUpdate: Long,
    val lastUpdateFormatted: String
)
