/*
 * Opens an HTTP connection with 30-second connect and read timeouts and streams the response body
 * into localFile on the IO dispatcher. The finally block disconnects whether the copy succeeds or
 * fails. The returned Long is the byte count from copyTo.
 */
package com.renberel.mapajury.data

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Zapisuje zawartość [remoteUrl] do [localFile]; zwraca liczbę skopiowanych bajtów. */
internal suspend fun OfflineDataManager.downloadFile(remoteUrl: String, localFile: File): Long =
    withContext(Dispatchers.IO) {
        val url = URL(remoteUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 30000
        connection.readTimeout = 30000

        try {
            // For error responses, reading inputStream throws before FileOutputStream is created,
            // so localFile is not touched.
            connection.inputStream.use { input ->
                FileOutputStream(localFile).use { output ->
                    input.copyTo(output)
                }
            }
        } finally {
            connection.disconnect()
        }
    }
