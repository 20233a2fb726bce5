// Stand-in for Facebook's LoginManager: Facebook sign-in is not rebuilt, so no Facebook session is ever held and logging out has nothing to end.
package com.facebook.login

class LoginManager private constructor() {

    fun logOut() {}

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
