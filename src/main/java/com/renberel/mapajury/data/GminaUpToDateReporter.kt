/*
 * Reports success to the completion callback with a fixed message and no other data.
 */
package com.renberel.mapajury.data

private fun reportUpToDate(onComplete: (Boolean, String?) -> Unit) {
    onComplete(true, "Wszystkie pliki są aktualne")
}
