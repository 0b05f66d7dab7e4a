package com.renberel.mapajury.data

/**
 * Wpis metadanych pojedynczego pliku w manifeście.
 */
data class ManifestFileInfo(
    val path: String,
    val etag: String?,
    val sha256: String?,
    val size: Long,
    val updatedAt: String?
)
