package com.renberel.mapajury

import android.location.Address
import android.location.Geocoder
import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Geocoder listener that bridges the callback-based API
 * to Kotlin coroutines.
 */
class AddressGeocodeListener(
    private val continuation: CancellableContinuation<List<Address>?>,
    private val maxResults: Int
) : Geocoder.GeocodeListener {

    /**
     * The continuation is resumed once per request. maxResults must be non-negative or take
     * throws.
     */
    override fun onGeocode(addresses: MutableList<Address>) {
        // Take only requested number of results
        continuation.resume(addresses.take(maxResults))
    }

    /**
     * Null marks a failed lookup, unlike an empty list.
     */
    override fun onError(errorMessage: String?) {
        Log.w("MainActivity", "Geocoder error: $errorMessage")
        continuation.resume(null)
    }
}
