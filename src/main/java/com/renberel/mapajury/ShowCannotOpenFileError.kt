package com.renberel.mapajury

import android.widget.Toast

/**
 * Shows an error when the selected file could not be opened.
 */
internal fun MainActivity.showCannotOpenFileError() {
    // Uses this activity as the context and shows a short toast.
    Toast.makeText(this, getString(R.string.cannot_open_file), Toast.LENGTH_SHORT).show()
}
