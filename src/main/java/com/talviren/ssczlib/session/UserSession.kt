package com.talviren.ssczlib.session

import android.content.Context
import android.content.SharedPreferences
import com.talviren.commonlib.base.App
import com.talviren.ssczlib.callback.LogoutCallback
import com.talviren.ssczlib.entity.SszUser

/**
 * The logged-in lottery user, kept in SharedPreferences. Logged in while a session id is stored.
 * The login name ([phone]) stays after logout to pre-fill the next login.
 */
object UserSession {

    private val prefs: SharedPreferences by lazy { App.context.getSharedPreferences("sscz_session", Context.MODE_PRIVATE) }

    /**
     * The stored sid alone decides the login state; removing it is what logs the user out.
     */
    val isLoggedIn: Boolean get() = sid.isNotEmpty()

    val sid: String get() = prefs.getString("sid", "") ?: ""

    val userId: String get() = prefs.getString("userId", "") ?: ""

    val username: String get() = prefs.getString("username", "") ?: ""

    val phone: String get() = prefs.getString("phone", "") ?: ""

    /**
     * 0 when nothing is stored.
     */
    var balance: Float
        get() = prefs.getFloat("balance", 0f)
        set(value) = prefs.edit().putFloat("balance", value).apply()

    /** Picture of the user, set by ttzclib's avatar upload; cleared at logout. */
    var avatar: String
        get() = prefs.getString("avatar", "") ?: ""
        set(value) = prefs.edit().putString("avatar", value).apply()

    var isPinCodeSet: Boolean
        get() = prefs.getBoolean("pinCodeSet", false)
        set(value) = prefs.edit().putBoolean("pinCodeSet", value).apply()

    /**
     * The avatar is not written here, so it stays as it was until logout clears it.
     */
    fun saveUser(user: SszUser) {
        prefs.edit().putString("sid", user.sid).putString("userId", user.userid).putString("username", user.username)
                .putString("phone", user.phone).putFloat("balance", user.balance)
                .putBoolean("pinCodeSet", user.pinCodeSet).apply()
    }

    @JvmOverloads
    fun logout(callback: LogoutCallback? = null) {
        // phone is left in place. apply() updates the in-memory values at once, so the callback
        // already reads a logged-out session.
        prefs.edit().remove("sid").remove("userId").remove("username").remove("balance").remove("pinCodeSet").remove("avatar").apply()
        callback?.onLogout()
    }
}
