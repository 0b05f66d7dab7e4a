package com.renberel.mapajury.model

/**
 * FeatureCollection contiene una lista de features
 */
data class GeoJsonFeatureCollection(
    val type: String, // "FeatureCollection"
    val features: List<GeoJsonFeature>
)
