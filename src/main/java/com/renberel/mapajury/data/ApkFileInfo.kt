package com.renberel.mapajury.data

/**
 * Information about one APK file.
 */
data class ApkFileInfo(
    val fileName: String,
    val versionName: String,
    val versionCode: Long,
    val downloadUrl: String,
    val fileSize: Long,
    val lastModified: Long
)
