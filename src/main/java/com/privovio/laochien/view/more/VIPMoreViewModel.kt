package com.privovio.laochien.view.more

import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.UserService
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.viewModel.BaseViewModel
import io.reactivex.rxkotlin.addTo

/**
 * Mirrors every profile emitted by UserService.instance.userSubject into liveDataUser for
 * observers. The subscription is added to the inherited disposable.
 */
class VIPMoreViewModel : BaseViewModel() {
    val liveDataUser = MutableLiveData<UserProfile>()

    init {
        UserService.instance
            .userSubject
            .subscribe {
                liveDataUser.setValue(it)
            }.addTo(disposable)
    }
}
