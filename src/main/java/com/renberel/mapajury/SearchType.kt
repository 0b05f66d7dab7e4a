/*
 * Lists the three search modes: addresses or towns, points of interest, or GPS coordinates.
 */
package com.renberel.mapajury

/**
 * Enum określający typ wyszukiwania
 */
enum class SearchType {
    ADDRESS,    // Tylko adresy/miejscowości
    PLACES,     // Tylko miejscówki (POI)
    COORDINATES // Współrzędne GPS
}
