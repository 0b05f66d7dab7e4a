package com.renberel.mapajury.network

/**
 * One place of a Nominatim search answer; Nominatim gives the coordinates as strings.
 */
data class NominatimSearchResult(
    val lat: String,
    val lon: String,
    val display_name: String
)
