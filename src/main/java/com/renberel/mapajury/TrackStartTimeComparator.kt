package com.renberel.mapajury

class TrackStartTimeComparator : Comparator<SavedTrack> {
    /**
     * Earliest start first; compareValues sorts null before any value.
     */
    override fun compare(o: SavedTrack, o1: SavedTrack): Int {
        return compareValues(o.startTime, o1.startTime)
    }
}
