package com.renberel.mapajury.data

/**
 * Result of the update check
 */
data class UpdateCheckResult(
    val isUpdateAvailable: Boolean,
    val currentVersion: String,
    val latestVersion: String?,
    val downloadUrl: String?,
    val errorMessage: String?,
    val fileSize: Long = 0L  // Size of the file to download
)
