package com.renberel.mapajury.model

/**
 * Feature individual en GeoJSON
 */
data class GeoJsonFeature(
    val type: String, // "Feature"
    val geometry: GeoJsonGeometry,
    val properties: GeoJsonProperties
)
