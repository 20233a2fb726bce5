/*
 * Applies an authorization reply to a UserProfile, changing authState and expireDate only when
 * ResponseCode equals the success code. The JvmName makes Java callers reach it as
 * UserProfileRequestKt.updateAuth(profile, json).
 */
@file:JvmName("UserProfileRequestKt")

package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ResponseCode
import android.liqi.com.library.cmoney.client.model.UserAuthState
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.extension.toDate
import android.util.Log
import com.google.gson.JsonObject

fun UserProfile.updateAuth(auth: JsonObject) {
    try {
        if (auth.get("ResponseCode").asInt == ResponseCode.Auth.SUCCESS.value) {
            val authType = auth.get("AuthType").asInt
            // This is read before the branch, so even a trial reply must carry AuthExpTime.
            // Without it, the exception is caught below and nothing changes.
            val expiredDateString = auth.get("AuthExpTime").asString
            when(authType){
                0 -> {
                    //trial
                    authState = UserAuthState.Trial
                    expireDate = null
                }
                1 -> {
                    //paid (App)
                    authState = UserAuthState.APP_PAID
                    expireDate = expiredDateString.toDate("yyyy/MM/dd")
                }
                2 -> {
                    //paid (PC)
                    authState = UserAuthState.PC_PAID
                    expireDate = expiredDateString.toDate("yyyy/MM/dd")
                }
                else -> {
                    // Unknown types keep their number, so AuthType 5 becomes Custom(5), and they
                    // still get a parsed expiry date.
                    authState = UserAuthState.Custom(authType)
                    expireDate = expiredDateString.toDate("yyyy/MM/dd")
                }
            }
        }
    } catch (e: Exception) {
        Log.d(this::class.java.simpleName, e.toString())
    }
}
