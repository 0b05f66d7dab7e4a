/*
 * Delegates parsing of a GPX input stream entirely to GpxParser.parse.
 */
package com.renberel.mapajury

import com.renberel.mapajury.gpx.GpxParser
import java.io.InputStream

internal fun parseGpxStream(inputStream: InputStream): GpxParser.GpxData {
    return GpxParser.parse(inputStream)
}
