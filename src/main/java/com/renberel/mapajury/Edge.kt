/*
 * Holds a test on a point and a function that derives a point from two points.
 */
package com.renberel.mapajury

data class Edge(val test: (Pair<Double, Double>) -> Boolean, val intersect: (Pair<Double, Double>, Pair<Double, Double>) -> Pair<Double, Double>)
