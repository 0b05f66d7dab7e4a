package com.renberel.mapajury.data

/**
 * Resultado de la verificación de actualizaciones
 */
data class UpdateCheckResult(
    val isUpdateAvailable: Boolean,
    val currentVersion: String,
    val latestVersion: String?,
    val downloadUrl: String?,
    val errorMessage: String?,
    val fileSize: Long = 0L  // Tamaño del archivo para descargar
)
