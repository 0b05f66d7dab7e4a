/*
 * Logs a failed address search together with its query, then shows the user a short error toast.
 */
package com.renberel.mapajury

import android.util.Log
import android.widget.Toast

fun handleAddressSearchError(query: String, e: Exception, activity: MainActivity) {
    Log.e("MainActivity", "Error during address search: $query", e)
    Toast.makeText(activity, "Błąd wyszukiwania adresu", Toast.LENGTH_SHORT).show()
}
