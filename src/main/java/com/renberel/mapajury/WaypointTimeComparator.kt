package com.renberel.mapajury

/**
 * Comparator for regular waypoints sorted by timestamp
 */
class WaypointTimeComparator : Comparator<WaypointData> {
    /**
     * Oldest first; compareValues sorts null before any value.
     */
    override fun compare(o: WaypointData, o1: WaypointData): Int {
        return compareValues(o.timestamp, o1.timestamp)
    }
}
