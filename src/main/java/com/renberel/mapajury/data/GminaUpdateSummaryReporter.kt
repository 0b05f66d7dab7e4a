package com.renberel.mapajury.data

import kotlin.jvm.internal.Ref

private fun reportUpdateSummary(
    onProgress: (Int, String) -> Unit,
    failedCount: Ref.IntRef,
    onComplete: (Boolean, String?) -> Unit,
    updatedCount: Ref.IntRef
) {
    // Progress reaches 100 before completion is reported.
    onProgress(100, "")
    if (failedCount.element == 0) {
        onComplete(true, "Zaktualizowano ${updatedCount.element} plików")
    } else {
        // Counts as success if at least one file was updated.
        onComplete(updatedCount.element > 0, "Zaktualizowano ${updatedCount.element} plików, błędów: ${failedCount.element}")
    }
}
