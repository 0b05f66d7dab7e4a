/*
 * Loads GeoJSON feature collections and offers name search and coordinate parsing.
 * loadGeoJsonFromAssets asks GeoJsonUpdateManager for a local file path, reads that file or else
 * the bundled asset under data/, and parses the text with Gson. Any read or parse failure yields
 * null. searchFeatures and parseCoordinates keep no state and work only on their arguments.
 */
package com.renberel.mapajury.data

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.renberel.mapajury.model.GeoJsonFeature
import com.renberel.mapajury.model.GeoJsonFeatureCollection

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

class GeoJsonManager(private val context: Context) {
    private val gson = Gson()
    private val geoJsonUpdateManager = GeoJsonUpdateManager(context)
    
    companion object {
        private const val TAG = "GeoJsonManager"
    }
    
    /**
     * Loads a GeoJSON file, preferring a locally updated copy over the one in assets.
     * 
     * Note: This function is blocking.
     */
    fun loadGeoJsonFromAssets(fileName: String): GeoJsonFeatureCollection? {
        return try {
            // First try to load from local update (if available)
            val updatedContent = geoJsonUpdateManager.getLocalGeoJsonPath(fileName)
            
            // A non-null value is a filesystem path. When it is present, the asset copy is never
            // read.
            val jsonContent = if (updatedContent != null) {
                Log.d(TAG, "Ładowanie z lokalnego pliku: $fileName")
                // Load from local file
                File(updatedContent).readText()
            } else {
                Log.d(TAG, "Ładowanie z assets: $fileName")
                // Fall back to assets
                val inputStream = context.assets.open("data/$fileName")
                val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
                // use closes the reader and, through it, the asset stream.
                reader.use { it.readText() }
            }
            
            // Gson returns null for empty text, so callers must handle null even when no exception
            // occurs.
            gson.fromJson(jsonContent, GeoJsonFeatureCollection::class.java)
        } catch (e: IOException) {
            Log.e(TAG, "Error loading GeoJSON file: $fileName", e)
            null
        } catch (e: Exception) {
            // Catch other exceptions including JSON parsing errors
            Log.e(TAG, "Error parsing GeoJSON file: $fileName", e)
            null
        }
    }
    
    /**
     * The query and each name are normalized the same way, so the query "Łódź" matches the name
     * "lodz". Features with a null name are dropped, and an empty query matches every named
     * feature.
     */
    fun searchFeatures(features: List<GeoJsonFeature>, query: String): List<GeoJsonFeature> {
        val normalizedQuery = normalizeText(query)
        
        return features.filter { feature ->
            feature.properties.name?.let { name ->
                normalizeText(name).contains(normalizedQuery, ignoreCase = true)
            } ?: false
        }
    }
    
    /**
     * Lowercasing first means only lowercase Polish letters need mapping; for example, " Kraków "
     * becomes "krakow".
     */
    private fun normalizeText(text: String): String {
        return text.lowercase(Locale.ROOT)
            .trim()
            .replace("ą", "a")
            .replace("ć", "c")
            .replace("ę", "e")
            .replace("ł", "l")
            .replace("ń", "n")
            .replace("ó", "o")
            .replace("ś", "s")
            .replace("ź", "z")
            .replace("ż", "z")
    }
    
    fun parseCoordinates(input: String): Pair<Double, Double>? {
        return try {
            val parts = input.split(",").map { it.trim().toDouble() }
            if (parts.size == 2) {
                Pair(parts[0], parts[1])
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
