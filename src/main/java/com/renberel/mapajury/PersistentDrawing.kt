/*
 * Holds one drawn line as geo points, with its stroke color and width.
 */
package com.renberel.mapajury

data class PersistentDrawing(
    val points: List<PersistentGeoPoint>,
    val color: Int,
    val width: Float
)
