/*
 * Reports failure with the exception's message, which may be null because the callback accepts
 * String?.
 */
package com.renberel.mapajury.data

private fun reportUpdateException(onComplete: (Boolean, String?) -> Unit, e: Exception) {
    onComplete(false, e.message)
}
