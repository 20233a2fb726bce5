/*
 * Shows a dialog whose button opens the phone-binding web page. The page's URL is passed through
 * LoginWebHelper.tryGetLoginUrl on an IO thread. The result is used on the main thread to push a
 * WebViewFragment onto the parent fragment, and then the dialog closes itself. Click and URL
 * subscriptions share one CompositeDisposable, which is disposed in onDestroy. When the web page
 * is popped, account info is reloaded. The dialog must be shown as a child of a SupportFragment.
 */
package com.privovio.laochien.view.redirect_to_bind_phone

import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.privovio.laochien.R
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.utils.LoginWebHelper
import com.privovio.laochien.view.WebViewFragment
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import me.yokeyword.fragmentation.SupportFragment

class RedirectToBindPhoneDialog : DialogFragment() {

    companion object {
        const val TAG = "RedirectToBindPhoneDialog"
        private const val BIND_PHONE_URL = "https://www.member-portal.example/member/link/default.aspx?popup=cellphone"
    }

    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_redirect_to_bind_phone, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so requireView finds the inflated layout.
        // throttleFirst drops further clicks for one second after each accepted one, so a double
        // tap starts only one URL request.
        RxView.clicks(requireView().findViewById<AppCompatButton>(R.id.btn_redirect_bind_phone))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { redirectToBindPhonePage() }
                .addTo(disposables)
    }

    private fun redirectToBindPhonePage() {
        LoginWebHelper.tryGetLoginUrl(BIND_PHONE_URL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { url ->
                    showBindPhoneWebPage(url)
                    // This runs after the web fragment has been started. dismissAllowingStateLoss
                    // does not throw if the host state has already been saved.
                    dismissAllowingStateLoss()
                }
                .addTo(disposables)
    }

    private fun showBindPhoneWebPage(url: String) {
        // This throws when the dialog was shown from an activity's fragment manager rather than a
        // child one. The cast below also throws unless the parent is a SupportFragment.
        val parentFragment = this.parentFragment ?: throw IllegalStateException("has no parent fragment to be attached")
        val webViewFragment = WebViewFragment.newInstance(url).apply {
            // The callback is set before the fragment is started, so it is in place for the whole
            // life of the web page.
            popCallback = { refreshUserAccountInfo() }
        }
        (parentFragment as SupportFragment).startWithoutTabs(webViewFragment)
    }

    /**
     * Refresh user account info
     */
    private fun refreshUserAccountInfo() {
        UserService.getInstance().getAccountInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here cancels a URL request that is still pending, so its callback cannot run
        // on a destroyed dialog.
        disposables.dispose()
    }
}
