/*
 * Passes parsed GPX data unchanged to displayImportedGpx on the activity.
 */
package com.renberel.mapajury

import com.renberel.mapajury.gpx.GpxParser

internal fun MainActivity.showImportedGpx(gpxData: GpxParser.GpxData) {
    displayImportedGpx(gpxData)
}
