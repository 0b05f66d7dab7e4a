package com.renberel.mapajury.data

/**
 * Funkcja kończąca pobieranie po zakończeniu całego procesu.
 * 
 * @param downloadedCount Liczba pobranych plików
 * @param failedFiles Liczba plików, które nie udało się pobrać
 * @param totalFiles Całkowita liczba plików
 * @param onProgress Callback do aktualizacji postępu
 * @param onComplete Callback wywoływany po zakończeniu operacji
 */
fun completeDownload(
    downloadedCount: Int,
    failedFiles: Int,
    totalFiles: Int,
    onProgress: (Int, String?) -> Unit,
    onComplete: (Boolean, String?) -> Unit
) {
    // Progress reaches 100 first, even when some files failed.
    onProgress(100, "")
    
    if (failedFiles == 0) {
        onComplete(true, null)
    } else {
        // Success if any file downloaded; e.g. 3 of 5, 2 failing, gives true plus a message.
        onComplete(
            downloadedCount > 0,
            "Pobrano $downloadedCount z $totalFiles plików, błędów: $failedFiles"
        )
    }
}
