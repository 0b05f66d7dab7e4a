package com.renberel.mapajury.data

/**
 * Wpis metadanych pojedynczego pliku w manifeście.
 */
data class ManifestFileInfo(
    val path: String,
    val modified: Long,
    val size: Long
)
