package com.renberel.mapajury.model

import com.google.gson.JsonElement

/**
 * Geometría de un feature
 */
data class GeoJsonGeometry(
    val type: String,
    val coordinates: JsonElement // Estructura anidada compleja
)
