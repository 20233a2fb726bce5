// Stand-in for the maker's absent loginlibrary: the sign-in event listener and sign-out.
package com.privovio.loginlibrary.util

import android.content.Context
import com.privovio.loginlibrary.module.log.LoginEvent
import com.privovio.loginlibrary.module.log.LoginEventListener

object LoginHelper {

    internal var eventListener: LoginEventListener? = null
        private set

    fun registerEventListener(listener: LoginEventListener) {
        eventListener = listener
    }

    /**
     * The member session itself lives in UserService, which the app clears; the account name is
     * kept so the sign-in screen can offer it again.
     */
    fun logOut(context: Context) {
        eventListener?.onLogEvent(LoginEvent(EVENT_LOGOUT))
    }

    private const val EVENT_LOGOUT = "Logout"
}
