/*
 * Reports failure to the completion callback with a fixed message and no exception detail.
 */
package com.renberel.mapajury.data

private fun reportManifestError(onComplete: (Boolean, String?) -> Unit) {
    onComplete(false, "Błąd pobrania manifestu JSON z serwera")
}
