package com.renberel.mapajury.data

import java.io.File

/**
 * Funkcja aktualizująca postęp pobierania.
 * 
 * @param progress Wartość postępu (0-100)
 * @param localFile Plik, który aktualnie jest pobierany
 * @param onProgress Callback wywoływany po aktualizacji postępu
 */
fun updateProgress(
    progress: Int,
    localFile: File,
    onProgress: (Int, String?) -> Unit
) {
    // Only the file name, not its path, reaches the callback.
    onProgress(progress, localFile.name)
}
