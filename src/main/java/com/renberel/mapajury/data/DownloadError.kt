package com.renberel.mapajury.data

/**
 * Funkcja obsługująca błędy w procesie pobierania.
 * 
 * @param e Wyjątek, który wystąpił
 * @param onComplete Callback wywoływany po wystąpieniu błędu
 */
fun handleDownloadError(
    e: Exception,
    onComplete: (Boolean, String?) -> Unit
) {
    // The exception message may be null, so the callback can receive null.
    onComplete(false, e.message)
}
