/*
 * Merges address results that fall in the same coordinate cell. It then passes the rest to the
 * activity for display, or shows a not-found toast.
 */
package com.renberel.mapajury

import android.location.Address
import android.util.Log
import android.widget.Toast

/**
 * The key truncates latitude and longitude times 100, so 52.2297,21.0122 and 52.2251,21.0199 both
 * become 5222,2101, and only the first is kept.
 */
fun handleAddressSearchResults(allAddresses: List<Address>, activity: MainActivity, query: String) {
    Log.d("MainActivity", "Total addresses: ${allAddresses.size}")

    // Remove duplicates by location (within ~1km radius)
    val distinctAddresses = allAddresses.distinctBy {
        "${(it.latitude * 100).toInt()},${(it.longitude * 100).toInt()}"
    }

    // An empty input list also ends in the not-found toast.
    if (distinctAddresses.isNotEmpty()) {
        activity.displayAddressResults(distinctAddresses, query)
    } else {
        Toast.makeText(activity, "Nie znaleziono adresu: $query", Toast.LENGTH_SHORT).show()
    }
}
