package com.renberel.mapajury.data

/**
 * 代表一个APK文件的信息。
 */
data class ApkFileInfo(
    val fileName: String,
    val versionName: String,
    val versionCode: Long,
    val downloadUrl: String,
    val fileSize: Long,
    val lastModified: Long
)
