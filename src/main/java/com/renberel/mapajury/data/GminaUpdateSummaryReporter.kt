/*
 * Sends progress 100 with an empty name before completing, so any progress display finishes before
 * the result arrives.
 */
package com.renberel.mapajury.data

private fun reportUpdateSummary(
    onProgress: (Int, String) -> Unit,
    failedCount: Int,
    onComplete: (Boolean, String?) -> Unit,
    updatedCount: Int
) {
    onProgress(100, "")
    if (failedCount == 0) {
        onComplete(true, "Zaktualizowano $updatedCount plików")
    } else {
        // A partial run still counts as success if any file updated: 3 updated and 1 failed gives
        // true, while 0 updated and 2 failed gives false.
        onComplete(updatedCount > 0, "Zaktualizowano $updatedCount plików, błędów: $failedCount")
    }
}
