/*
 * Retrofit declares search as a suspending call, and format defaults to json so the answer maps to
 * NominatimSearchResult.
 */
package com.renberel.mapajury.network

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Nominatim's search endpoint, answered as JSON.
 */
interface NominatimService {
    @GET("search")
    suspend fun search(
        @Query("q") query: String,
        @Query("limit") limit: Int,
        @Query("format") format: String = "json"
    ): List<NominatimSearchResult>
}
