/*
 * Forwards every user profile from UserService's shared subject into LiveData that fragments can
 * observe. The subscription goes into the base class's disposable so that it ends with the
 * ViewModel.
 */
package com.privovio.laochien.view.more

import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.UserService
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.viewModel.BaseViewModel
import io.reactivex.rxkotlin.addTo

/**
 * 設定會員有關ViewModel
 */
class MoreMainViewModel : BaseViewModel() {

    val liveDataUser: MutableLiveData<UserProfile> = MutableLiveData()

    init {
        UserService.instance.userSubject.subscribe {
            // Setting value (rather than postValue) requires the subject to emit on the main
            // thread.
            liveDataUser.value = it
        }.addTo(disposable)
    }

}
