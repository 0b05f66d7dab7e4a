/*
 * Keeps a PIN-based login session in private SharedPreferences, storing the PIN only as a SHA-256
 * hex digest. On a match, login records a flag and a timestamp, and isAuthenticated checks them
 * against a 24-hour window, logging out once it has passed. changePin must pass login with the old
 * PIN first, and canViewMarker uses the session state to decide whether a marker is shown. After
 * construction, the prefs always hold a PIN hash.
 */
package com.renberel.mapajury.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import java.security.MessageDigest

class AuthManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    
    companion object {
        private const val TAG = "AuthManager"
        private const val PREFS_NAME = "auth_prefs"
        private const val KEY_PIN_HASH = "pin_hash"
        private const val KEY_IS_AUTHENTICATED = "is_authenticated"
        private const val KEY_AUTH_TIMESTAMP = "auth_timestamp"
        private const val DEFAULT_PIN = "000000" // Default PIN
        // 24 * 60 * 60 * 1000 = 86,400,000 ms; the L suffix makes the product a Long.
        private const val SESSION_TIMEOUT_MS = 24 * 60 * 60 * 1000L // 24 hours
    }

    /**
     * Runs only when no hash is stored, so a hash saved by changePin survives later instances.
     */
    init {
        // Set default PIN if not already set
        if (!prefs.contains(KEY_PIN_HASH)) {
            setPin(DEFAULT_PIN)
        }
    }

    fun isAuthenticated(): Boolean {
        val isAuth = prefs.getBoolean(KEY_IS_AUTHENTICATED, false)
        if (!isAuth) return false

        // Check if session has expired
        val authTimestamp = prefs.getLong(KEY_AUTH_TIMESTAMP, 0)
        // A missing timestamp reads as 0, which counts as expired. A login at time T is still
        // valid at T + 86,400,000 and expires one millisecond later.
        if (System.currentTimeMillis() - authTimestamp > SESSION_TIMEOUT_MS) {
            logout()
            return false
        }
        
        return true
    }

    /**
     * Besides checking the PIN, a match starts or refreshes the session timestamp. apply() writes
     * asynchronously, but the in-memory prefs update at once.
     */
    fun login(pin: String): Boolean {
        val hashedPin = hashPin(pin)
        val storedHash = prefs.getString(KEY_PIN_HASH, "")
        
        return if (hashedPin == storedHash) {
            prefs.edit().apply {
                putBoolean(KEY_IS_AUTHENTICATED, true)
                putLong(KEY_AUTH_TIMESTAMP, System.currentTimeMillis())
                apply()
            }
            Log.d(TAG, "Użytkownik zalogowany pomyślnie")
            true
        } else {
            Log.d(TAG, "Nieprawidłowy PIN")
            false
        }
    }

    fun logout() {
        prefs.edit().apply {
            putBoolean(KEY_IS_AUTHENTICATED, false)
            remove(KEY_AUTH_TIMESTAMP)
            apply()
        }
        Log.d(TAG, "Użytkownik wylogowany")
    }

    fun changePin(oldPin: String, newPin: String): Boolean {
        // Because this goes through login, a successful change also starts a fresh session. A
        // wrong old PIN leaves the stored hash unchanged.
        if (!login(oldPin)) {
            return false
        }
        
        setPin(newPin)
        Log.d(TAG, "PIN zmieniony pomyślnie")
        return true
    }

    private fun setPin(pin: String) {
        val hashedPin = hashPin(pin)
        prefs.edit().apply {
            putString(KEY_PIN_HASH, hashedPin)
            apply()
        }
    }

    /**
     * Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters. Negative
     * bytes format unsigned, so -1 becomes "ff".
     */
    private fun hashPin(pin: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(pin.toByteArray(Charsets.UTF_8))
            hashBytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Błąd hashowania PIN", e)
            ""
        }
    }

    /**
     * The value "1" requires a live session, and any other non-null value except "0" (for example
     * "2") returns false.
     */
    fun canViewMarker(authOnly: String?): Boolean {
        // Null or "0" means marker is visible to everyone
        if (authOnly == null || authOnly == "0") {
            return true
        }
        
        // "1" means marker is visible only to authenticated users
        return authOnly == "1" && isAuthenticated()
    }
}
