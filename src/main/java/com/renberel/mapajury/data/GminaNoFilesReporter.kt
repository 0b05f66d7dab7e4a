/*
 * Reports failure to the completion callback with a fixed message that includes the gmina number.
 */
package com.renberel.mapajury.data

private fun reportNoFiles(onComplete: (Boolean, String?) -> Unit, gminaNumber: String) {
    onComplete(false, "Brak plików dla gminy $gminaNumber")
}
