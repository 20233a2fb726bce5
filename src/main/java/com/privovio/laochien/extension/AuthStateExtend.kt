/*
 * Treats a user as pro only for app-paid access or a custom state with code 3; PC-paid and trial
 * users are not.
 */
package com.privovio.laochien.extension

import android.liqi.com.library.cmoney.client.model.UserAuthState

fun UserAuthState.isPro():Boolean{
    return when(this){
        is UserAuthState.APP_PAID -> true
        UserAuthState.PC_PAID -> false
        is UserAuthState.Custom -> if(this.code == 3) true else false
        is UserAuthState.Trial -> false
    }
}
