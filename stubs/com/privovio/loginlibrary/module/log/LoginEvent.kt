// Stand-in for the maker's absent loginlibrary: an analytics event raised by the sign-in screen.
package com.privovio.loginlibrary.module.log

open class LoginEvent(val name: String, val parameters: Map<String, String> = emptyMap())
