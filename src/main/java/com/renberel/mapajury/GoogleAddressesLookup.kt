/*
 * Fetches up to eight address matches for a text query, using the asynchronous path on Android 13
 * and later and the blocking call on older releases.
 */
package com.renberel.mapajury

import android.location.Address
import android.os.Build

suspend fun googleAddressesLookup(activity: MainActivity, query: String): List<Address>? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        activity.getAddressesAsync(query, 8)
    } else {
        // A missing geocoder yields null here rather than an empty list.
        @Suppress("DEPRECATION")
        activity.geocoder?.getFromLocationName(query, 8)
    }
}
