/*
 * A single callback, onLogout, with no arguments and no return value.
 */
package com.talviren.ssczlib.callback

interface LogoutCallback {
    fun onLogout()
}
