/*
 * Shows a short toast with the exception message formatted into the gpx_import_error string.
 */
package com.renberel.mapajury

import android.widget.Toast

internal fun MainActivity.showGpxImportError(e: Exception) {
    Toast.makeText(
        this,
        getString(R.string.gpx_import_error, e.message),
        Toast.LENGTH_SHORT
    ).show()
}
