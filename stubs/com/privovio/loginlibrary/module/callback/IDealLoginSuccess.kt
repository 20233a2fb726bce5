// Stand-in for the maker's absent loginlibrary: the app's callback for a finished sign-in.
package com.privovio.loginlibrary.module.callback

import android.content.Context
import android.os.Parcelable
import com.privovio.loginlibrary.module.variable.LoginResultInfo

interface IDealLoginSuccess : Parcelable {

    fun dealLoginSuccess(context: Context, loginResultInfo: LoginResultInfo)
}
