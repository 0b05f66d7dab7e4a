package com.renberel.mapajury

/**
 * Comparator for photo waypoints sorted by timestamp
 */
class PhotoWaypointTimeComparator : Comparator<PhotoWaypointData> {
    /**
     * Oldest first; compareValues sorts null before any value.
     */
    override fun compare(o: PhotoWaypointData, o1: PhotoWaypointData): Int {
        return compareValues(o.timestamp, o1.timestamp)
    }
}
