/*
 * Downloads a JSON manifest and parses it with Gson into a map of ManifestFileInfo entries. Any
 * network or parse exception returns null, so callers can tell a failed fetch from an empty
 * manifest.
 */
package com.renberel.mapajury.data

import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.net.HttpURLConnection
import java.net.URL

suspend fun fetchJsonManifest(): Map<String, ManifestFileInfo>? {
    return try {
        val url = URL("https://caves-data.example/Jaskinie/manifest.json")
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        
        try {
            val json = connection.inputStream.bufferedReader().use { it.readText() }
            // The anonymous TypeToken subclass keeps the generic map type at runtime, so Gson
            // builds ManifestFileInfo values instead of plain maps.
            val manifest = Gson().fromJson<Map<String, ManifestFileInfo>>(
                json, 
                object : TypeToken<Map<String, ManifestFileInfo>>() {}.type
            )
            
            Log.d("OfflineDataManager", "Pobrano manifest JSON z ${manifest.size} plikami")
            manifest
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        Log.e("OfflineDataManager", "Błąd pobierania manifestu JSON", e)
        null
    }
}
