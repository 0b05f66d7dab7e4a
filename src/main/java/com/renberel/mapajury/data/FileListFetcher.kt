/*
 * Downloads a plain-text manifest and returns its lines that are not blank and do not start with
 * "#". Any exception yields an empty list, so callers cannot tell a failed download from an empty
 * manifest.
 */
package com.renberel.mapajury.data

import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

suspend fun fetchFileList(): List<String> {
    return try {
        val url = URL("https://caves-data.example/Jaskinie/manifest.txt")
        val connection = url.openConnection() as HttpURLConnection
        // Both timeouts are in milliseconds, so connecting or any single read gives up after ten
        // seconds and falls into the catch.
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        
        try {
            // Skip blank lines and "#" comment lines
            val fileList = connection.inputStream.bufferedReader().use { 
                it.readLines().filter { it.isNotBlank() && !it.startsWith("#") }
            }
            
            Log.d("OfflineDataManager", "Pobrano listę ${fileList.size} plików z manifestu")
            fileList
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        Log.e("OfflineDataManager", "Błąd pobierania listy plików z manifestu", e)
        emptyList()
    }
}
