/*
 * Robolectric tests of PIN login. A wrong PIN keeps the dialog open with an error, and a right one
 * swaps the login and logout menu items. A PIN change reports each validation error, and after it
 * only the new PIN logs in. The last test drives AuthManager directly to check that a session
 * expires 24 hours after its stored timestamp.
 */
package com.renberel.mapajury

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renberel.mapajury.TestSupport.clickMenu
import com.renberel.mapajury.TestSupport.dialog
import com.renberel.mapajury.TestSupport.menuVisible
import com.renberel.mapajury.TestSupport.press
import com.renberel.mapajury.auth.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private fun login(activity: MainActivity, pin: String) {
        clickMenu(activity, R.id.menu_login)
        dialog().findViewById<EditText>(R.id.pinInput).setText(pin)
        press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun pinLogsInAndOut() {
        val activity = TestSupport.start().get()
        // A wrong PIN leaves the dialog open, with its error text shown.
        login(activity, "123")
        val pinError = dialog().findViewById<TextView>(R.id.pinError)
        assertEquals(activity.getString(R.string.invalid_pin), pinError.text.toString())
        assertTrue(dialog().isShowing)

        // The dialog has to be dismissed by hand, because a failed login keeps it showing.
        dialog().dismiss()
        login(activity, "000000")
        assertFalse(dialog().isShowing)
        assertEquals(activity.getString(R.string.login_success), TestSupport.toast())
        assertTrue(menuVisible(activity, R.id.menu_logout))
        assertFalse(menuVisible(activity, R.id.menu_login))

        clickMenu(activity, R.id.menu_logout)
        assertEquals(activity.getString(R.string.logout_success), TestSupport.toast())
        assertTrue(menuVisible(activity, R.id.menu_login))
    }

    @Test
    fun pinChangeWithItsErrors() {
        val activity = TestSupport.start().get()
        login(activity, "000000")
        // Returns the error text if the dialog is still open, which means validation failed, and
        // dismisses it. Returns null if the dialog closed, which means the change was accepted.
        fun change(old: String, new: String, repeat: String): String? {
            clickMenu(activity, R.id.menu_change_pin)
            val d = dialog()
            d.findViewById<EditText>(R.id.oldPinInput).setText(old)
            d.findViewById<EditText>(R.id.newPinInput).setText(new)
            d.findViewById<EditText>(R.id.confirmPinInput).setText(repeat)
            press(DialogInterface.BUTTON_POSITIVE)
            val error = d.findViewById<TextView>(R.id.changePinError)
            return if (d.isShowing) error.text.toString().also { d.dismiss() } else null
        }
        // The cases cover a new PIN that is too short, a new PIN and repeat that differ, a wrong
        // old PIN, and then a valid change.
        assertEquals(activity.getString(R.string.pin_too_short), change("000000", "12", "12"))
        assertEquals(activity.getString(R.string.pin_mismatch), change("000000", "4321", "4322"))
        assertEquals(activity.getString(R.string.pin_change_failed), change("999999", "4321", "4321"))
        assertEquals(null, change("000000", "4321", "4321"))
        assertEquals(activity.getString(R.string.pin_changed_success), TestSupport.toast())

        // After the change the old PIN is refused and the new one logs in, so the change is
        // stored.
        clickMenu(activity, R.id.menu_logout)
        login(activity, "000000")
        assertEquals(View.VISIBLE, dialog().findViewById<TextView>(R.id.pinError).visibility)
        dialog().dismiss()
        login(activity, "4321")
        assertTrue(menuVisible(activity, R.id.menu_logout))
    }

    @Test
    fun sessionEndsAfter24Hours() {
        val context = RuntimeEnvironment.getApplication()
        val auth = AuthManager(context)
        assertTrue(auth.login("000000"))
        // The session time is kept in the auth_prefs file under auth_timestamp. The test moves it
        // back in time instead of waiting.
        val prefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
        // 24 hours minus one minute ago is still a live session.
        prefs.edit().putLong("auth_timestamp", System.currentTimeMillis() - 24 * 60 * 60 * 1000L + 60_000).commit()
        assertTrue(auth.isAuthenticated())
        // 24 hours plus 1 ms ago counts as expired.
        prefs.edit().putLong("auth_timestamp", System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1).commit()
        assertFalse(auth.isAuthenticated())
        // A marker with an id needs a live session, while a null id is viewable without one.
        assertFalse(auth.canViewMarker("1"))
        assertTrue(auth.canViewMarker(null))
    }
}
