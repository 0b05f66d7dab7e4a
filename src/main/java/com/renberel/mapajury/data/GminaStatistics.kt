package com.renberel.mapajury.data

/**
 * Statystyki danych dla danej gminy.
 */
data class GminaStatistics(
    val caves: Int,
    val files: Int,
    val sizeMB: Double,
    val lastUpdateTime: Long = 0,
    val lastUpdateTimeFormatted: String = "Nigdy"
)
