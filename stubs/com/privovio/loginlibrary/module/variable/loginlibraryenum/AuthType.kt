// Stand-in for the maker's absent loginlibrary: the member's paid level after sign-in.
package com.privovio.loginlibrary.module.variable.loginlibraryenum

enum class AuthType {
    FREE, UNKNOWN, MOBILE, COMPUTER
}
