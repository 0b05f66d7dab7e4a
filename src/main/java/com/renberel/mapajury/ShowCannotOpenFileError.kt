package com.renberel.mapajury

import android.widget.Toast

/**
 * Muestra un error cuando no se pudo abrir el archivo seleccionado.
 */
internal fun MainActivity.showCannotOpenFileError() {
    // Uses this activity as the context and shows a short toast.
    Toast.makeText(this, getString(R.string.cannot_open_file), Toast.LENGTH_SHORT).show()
}
