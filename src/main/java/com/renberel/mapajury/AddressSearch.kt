/*
 * Searches an address in two stages and passes the combined list to showAddressResults.
 * geocodeWithGoogle runs first; Nominatim results for each query variant follow, are deduplicated
 * by coordinate and turned into Address objects placed after the first stage's hits. Lookups run
 * on Dispatchers.IO and UI calls on Dispatchers.Main.
 */
package com.renberel.mapajury

import android.location.Address
import android.util.Log
import com.renberel.mapajury.network.NominatimSearchResult
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.runAddressSearch(query: String) {
    val addresses = mutableListOf<Address>()

    try {
        Log.d("MainActivity", "Searching with Google Geocoder: $query")
        val googleResults = withContext(Dispatchers.IO) { geocodeWithGoogle(query) }
        if (googleResults != null) {
            Log.d("MainActivity", "Google found ${googleResults.size} addresses")
            addresses.addAll(googleResults)
        }
    } catch (e: Exception) {
        // A failure here shows the error and ends the search before Nominatim runs.
        withContext(Dispatchers.Main) { showAddressSearchError(query, e) }
        return
    }

    try {
        Log.d("MainActivity", "Searching with Nominatim: $query")

        val searchVariants = createSearchVariants(query)
        val allNominatimResults = mutableListOf<NominatimSearchResult>()

        for ((index, variant) in searchVariants.withIndex()) {
            try {
                // The first variant asks for 8 results and later ones for 4; the loop stops after
                // a first variant that yields 3 or more, or once 10 are gathered.
                val limit = if (index == 0) 8 else 4
                val nominatimResults = withContext(Dispatchers.IO) {
                    nominatimService.search(query = variant, limit = limit)
                }
                allNominatimResults.addAll(nominatimResults)
                if (index == 0 && nominatimResults.size >= 3) break
                if (allNominatimResults.size >= 10) break
            } catch (e: Exception) {
                // A failing variant is only logged, so later variants still run.
                Log.w("MainActivity", "Nominatim search failed for variant: $variant", e)
            }
        }

        Log.d("MainActivity", "Nominatim found ${allNominatimResults.size} results total")

        // The key is the coordinates truncated to hundredths (52.2297 becomes 5222), so hits
        // within one 0.01° cell collapse to the first one.
        val unique = allNominatimResults.distinctBy { result ->
            "${(result.lat.toDouble() * 100).toInt()},${(result.lon.toDouble() * 100).toInt()}"
        }

        unique.take(8).forEach { result ->
            val address = Address(Locale.getDefault()).apply {
                latitude = result.lat.toDouble()
                longitude = result.lon.toDouble()
                featureName = result.display_name
                setAddressLine(0, result.display_name)
            }
            addresses.add(address)
        }
    } catch (e: Exception) {
        Log.e("MainActivity", "Nominatim search failed for: $query", e)
    }

    try {
        withContext(Dispatchers.Main) {
            showAddressResults(addresses, query)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showAddressSearchError(query, e)
        }
    }
}
