package com.renberel.mapajury

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher that filters the local suggestions while the user types
 */
class LocalSuggestionsWatcher(
    private val localSuggestions: Set<String>
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes the text "null" here and is still filtered.
        val query = s.toString().trim()
        // Queries shorter than 2 characters after trimming are not filtered.
        if (query.length >= 2) {
            // Filter the suggestions that contain the input
            val filteredSuggestions = localSuggestions.filter {
                // Matches any suggestion containing the query, ignoring case.
                it.contains(query, ignoreCase = true)
            }
            // The filtered result is not used
        }
    }
}
