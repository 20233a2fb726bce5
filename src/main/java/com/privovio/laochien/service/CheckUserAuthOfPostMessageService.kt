/*
 * Decides whether the current user may post. It returns PASS if the email domain is whitelisted, a
 * phone is bound, the account is pro, or the outpost repository reports the user as
 * article-whitelisted. It returns FAIL if none of these hold, and ERROR when no user profile is
 * available. The domain whitelist is read once from Firebase Remote Config as JSON and split on
 * commas.
 */
package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.isNotNullOrEmpty

import com.privovio.laochien.extension.isPro
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

object CheckUserAuthOfPostMessageService {

    private const val WHITE_LIST_REMOTE_CONFIG_KEY = "whiteList"

    enum class CheckUserAuthResult {
        PASS,
        FAIL,
        ERROR
    }

    private data class WhiteList(
            @SerializedName("Content")
            private val whiteList: String?
    ) {
        fun getWhiteList(): String? = whiteList
        /**
         * 寫法需要配合 remoteConfig
         */
        fun getDomainList() = whiteList?.split(",")
    }

    /**
     * 拿firebase的:"whiteList" -> "Content": 以逗號分隔的 email 網域字串 >> 網域清單
     */
    private val whiteListDelegate = lazy {
        // This runs once on first access, and its result is cached even when it is null. Remote
        // config changes made afterwards are not picked up.
        fetchWhiteList()
    }


    private fun getWhiteList(): List<String>? {
        return whiteListDelegate.value
    }

    internal fun fetchWhiteList(): List<String>? {
        val jsonString = FirebaseRemoteConfig.getInstance().getString(WHITE_LIST_REMOTE_CONFIG_KEY)
        return try {
            // An empty or non-JSON string makes fromJson return null or throw. The call on the
            // null result then throws too, and the catch turns either case into null.
            val whiteList = Gson().fromJson(jsonString, WhiteList::class.java)
            // The split does no trimming, so a space after a comma becomes part of the following
            // entry.
            whiteList.getDomainList()
        } catch (e: Exception) {
            /**
             * no need to handle
             */
            null
        }
    }

    private fun checkEmailIsValid(email: String): Boolean {
        getWhiteList()?.let { whiteList ->
            if (email.contains("@")) {
                try {
                    val prefixIndex = email.indexOf("@")
                    // The substring runs from the first @ to the end, with the @ included. The
                    // whitelist entries must therefore equal that exact text.
                    val prefix = email.substring(prefixIndex)
                    if (whiteList.contains(prefix)) {
                        return true
                    }
                } catch (e: Exception) {
                    /**
                     * no need to handle
                     */
                }

            }
        }
        return false
    }

    private fun checkIsBindPhone(): Boolean {
        // With no account info loaded, the phone check fails.
        UserService.getInstance().accountInfo?.let { accountInfo ->
            return accountInfo.cellPhone.isNotNullOrEmpty()
        }
        return false
    }

    private fun checkIsInArticleWhiteList() = OutPostRepository.getInstance().getIsInArticleWhiteList()


    fun checkUserAuth(): CheckUserAuthResult {
        UserService.getInstance().userSubject.value?.let { userProfile ->
            return if (checkEmailIsValid(userProfile.email) || checkIsBindPhone() || userProfile
                    .authState.isPro() || checkIsInArticleWhiteList()) {
                CheckUserAuthResult.PASS
            } else {
                CheckUserAuthResult.FAIL
            }
        }
        // ERROR means the user subject has no value yet, as opposed to a user who failed the
        // checks.
        return CheckUserAuthResult.ERROR
    }
}
