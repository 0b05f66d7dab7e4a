package com.renberel.mapajury.data

/**
 * Funkcja obsługująca brak plików do pobrania.
 * 
 * @param onComplete Callback wywoływany po zakończeniu operacji
 */
fun handleNoFilesToDownload(onComplete: (Boolean, String?) -> Unit) {
    // An empty file list counts as failure, not success.
    onComplete(false, "Brak plików do pobrania")
}
