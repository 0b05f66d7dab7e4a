package com.renberel.mapajury

/**
 * A point of a saved drawing, in degrees.
 */
data class PersistentGeoPoint(
    val latitude: Double,
    val longitude: Double
)
