/*
 * Exposes the current user profile as LiveData and performs nickname changes against the server,
 * reporting each outcome through serverResult. Both the profile mirror and the nickname edit
 * depend on UserService.instance: its userSubject feeds liveDataUser, and its guid and authToken
 * authorise the change. On success, the new nickname is pushed back into userSubject, so every
 * subscriber to that subject sees the updated profile.
 */
package com.privovio.laochien.view.more

import android.liqi.com.library.cmoney.client.model.ChangeNicknameResult
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.isNotNullOrEmpty
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.viewModel.BaseViewModel
import com.github.kittinunf.result.Result
import io.reactivex.rxkotlin.addTo

class ProfileViewModel : BaseViewModel() {
    enum class ServerResult {
        EDIT_NICKNAME_SUCCESS, EDIT_NICKNAME_FAIL
    }

    val liveDataUser = MutableLiveData<UserProfile>()

    val serverResult = MutableLiveData<ServerResult>()

    init {
        UserService.instance
            .userSubject
            .subscribe {
                liveDataUser.setValue(it)
            }.addTo(disposable)
    }

    /**
     * Does nothing at all, with no loading state and no result, when guid or authToken is missing.
     * Otherwise it toggles loading on, posts exactly one ServerResult per response, and then
     * toggles loading off.
     */
    fun editNickname(nickname: String) {
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return
        isLoading().onNext(true)
        MobileService.instance.changeNickname(nickname, guid, authToken)
            .subscribe {
                when (it) {
                    is Result.Success -> {
                        val result: ChangeNicknameResult = it.value
                        if (result.isSuccess()) {
                            // A successful response without a nickname still reports success but
                            // leaves the cached profile unchanged.
                            if (result.nickname.isNotNullOrEmpty()) {
                                updateNickname(result.nickname!!)
                            }
                            serverResult.postValue(ServerResult.EDIT_NICKNAME_SUCCESS)
                        } else {
                            serverResult.postValue(ServerResult.EDIT_NICKNAME_FAIL)
                        }
                    }
                    is Result.Failure -> {
                        serverResult.postValue(ServerResult.EDIT_NICKNAME_FAIL)
                    }
                }
                isLoading().onNext(false)
            }.addTo(disposable)
    }

    /**
     * If a profile is cached, it emits a copy that differs only in nickname. If none is cached
     * yet, it instead requests the member profile with the stored guid and token, when both are
     * present.
     */
    private fun updateNickname(nickname: String) {
        UserService.instance
            .userSubject.value
            ?.let {
                val profile = UserProfile(it.avatarPath, nickname, it.email, it.authState, it.expireDate)
                UserService.instance.userSubject.onNext(profile)
            } ?: apply {
            UserService.instance
                .guid?.let { guid ->
                    UserService.instance
                        .authToken?.let { token ->
                            UserService.instance
                                .getMemberProfile(guid, token)
                                .subscribe()
                                .addTo(disposable)
                        }
                }
        }
    }
}
