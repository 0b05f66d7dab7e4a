package com.renberel.mapajury.model

import com.google.gson.JsonElement

/**
 * Geometry of a feature
 */
data class GeoJsonGeometry(
    val type: String,
    val coordinates: JsonElement // Complex nested structure
)
