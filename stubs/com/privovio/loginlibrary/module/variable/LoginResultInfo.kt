// Stand-in for the maker's absent loginlibrary: the result of a sign-in.
package com.privovio.loginlibrary.module.variable

import android.os.Parcelable
import com.privovio.loginlibrary.module.variable.loginlibraryenum.AuthType
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LoginResultInfo(
    val account: String,
    val memberGuid: String,
    val authToken: String,
    val authType: AuthType
) : Parcelable
