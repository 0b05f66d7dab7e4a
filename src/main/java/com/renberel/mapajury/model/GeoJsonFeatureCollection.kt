package com.renberel.mapajury.model

/**
 * A FeatureCollection holds a list of features
 */
data class GeoJsonFeatureCollection(
    val type: String, // "FeatureCollection"
    val features: List<GeoJsonFeature>
)
