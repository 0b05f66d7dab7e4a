package com.renberel.mapajury

/**
 * Comparator for regular waypoints sorted by timestamp
 */
class WaypointTimeComparator : Comparator<WaypointData> {
    /**
     * Oldest first; compareValues sorts null before any value.
     */
    override fun compare(first: WaypointData, second: WaypointData): Int {
        return compareValues(first.timestamp, second.timestamp)
    }
}
