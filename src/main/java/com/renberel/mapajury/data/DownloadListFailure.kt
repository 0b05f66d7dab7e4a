package com.renberel.mapajury.data

/**
 * Funkcja obsługująca brak listy plików.
 * 
 * @param onComplete Callback wywoływany po zakończeniu operacji
 */
fun handleDownloadListFailure(onComplete: (Boolean, String?) -> Unit) {
    // Always reports failure with a fixed message and no cause.
    onComplete(false, "Nie można pobrać listy plików z serwera")
}
