/*
 * Orders saved tracks by start time, earliest first, through compareValues.
 */
package com.renberel.mapajury

class TrackStartTimeComparator : Comparator<SavedTrack> {
    override fun compare(first: SavedTrack, second: SavedTrack): Int {
        return compareValues(first.startTime, second.startTime)
    }
}
