package com.renberel.mapajury

/**
 * Comparator for photo waypoints sorted by timestamp
 */
class PhotoWaypointTimeComparator : Comparator<PhotoWaypointData> {
    /**
     * Oldest first; compareValues sorts null before any value.
     */
    override fun compare(first: PhotoWaypointData, second: PhotoWaypointData): Int {
        return compareValues(first.timestamp, second.timestamp)
    }
}
