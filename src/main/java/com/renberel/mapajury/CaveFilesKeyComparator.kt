package com.renberel.mapajury

/**
 * Comparator for cave files - sorted by key
 */
class CaveFilesKeyComparator : Comparator<Map.Entry<String, *>> {
    /**
     * Ascending by key, so cave files are listed in the string order of their keys.
     */
    override fun compare(first: Map.Entry<String, *>, second: Map.Entry<String, *>): Int {
        return compareValues(first.key, second.key)
    }
}
