package com.renberel.mapajury

/**
 * Comparator for cave files - sorted by key
 */
class CaveFilesKeyComparator : Comparator<Map.Entry<String, *>> {
    /**
     * Ascending by key, so cave files are listed in the string order of their keys.
     */
    override fun compare(o: Map.Entry<String, *>, o1: Map.Entry<String, *>): Int {
        return compareValues(o.key, o1.key)
    }
}
