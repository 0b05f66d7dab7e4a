package com.renberel.mapajury.model

/**
 * A single GeoJSON feature
 */
data class GeoJsonFeature(
    val type: String, // "Feature"
    val geometry: GeoJsonGeometry,
    val properties: GeoJsonProperties
)
