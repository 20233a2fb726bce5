/*
 * Shows a full-screen dialog that grants free access days once the user submits a non-empty
 * message, with its button labels and image taken from Firebase Remote Config. The confirm button
 * posts the message, activates the serial through SerialKeyConfig, and on success extends the
 * user's expiry date and republishes the profile. The cancel button stores a LoginNotifyModel with
 * the dismissal date and a running count. needShow reads that stored model to decide whether the
 * dialog should appear. A failed confirm sets hadTryConfirmFail, and while it is set a later
 * cancel does not update the stored model.
 */
package com.privovio.laochien.view.login_notify

import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.updateAuth
import android.liqi.com.library.extension.formatString
import android.liqi.com.library.utility.StorageCacheManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.privovio.laochien.R
import com.privovio.laochien.model.SerialActiveResult
import com.privovio.laochien.model.LoginNotifyStatu
import com.privovio.laochien.model.SerialKeyConfig
import com.privovio.tools_android.extension.hideKeyBoard
import com.github.kittinunf.result.Result
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import me.yokeyword.fragmentation.SupportActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class LoginNotifyFragment : DialogFragment() {

    /**
     * Holds the cancel-click subscription and each confirm chain, and is cleared in onDestroyView
     * so their callbacks stop once the view is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set when posting the message or activating the serial fails, and never reset, so any cancel
     * after a failed attempt leaves the stored count and date unchanged.
     */
    private var hadTryConfirmFail = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullTransparentDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.login_notify_fragment, container, false)
        setView(view)
        return view
    }

    private fun setView(view: View) {
        view.findViewById<AppCompatButton>(R.id.btn_cancel).apply {
            text = FirebaseRemoteConfig.getInstance().getString("buttonLeft")
        }

        view.findViewById<AppCompatButton>(R.id.btn_confirm).apply {
            text = FirebaseRemoteConfig.getInstance().getString("buttonRight")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here rather than in onCreateView because requireView() needs the view that
        // onCreateView has already returned.
        Glide.with(requireContext())
            .load(FirebaseRemoteConfig.getInstance().getString("loginNotifyImage"))
            .fitCenter()
            .into(requireView().findViewById<ImageView>(R.id.iv_main))

        // throttleFirst handles only the first click in each one-second window, so a double tap
        // does not bump the stored count twice.
        RxView.clicks(requireView().findViewById(R.id.btn_cancel))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The TypeToken supplies the full generic type so the cached JSON can be
                // deserialized back into a LoginNotifyModel.
                val type = object : TypeToken<LoginNotifyModel>() {}.type
                val model = StorageCacheManager.getObject<LoginNotifyModel>(loginNotifyModelKey, type)
                // With an existing record the count grows by one and the date becomes now, for
                // example count 2 turns into 3; without a record the count starts at 1.
                if (model != null) {
                    if (!hadTryConfirmFail) {
                        StorageCacheManager.putObject(
                            loginNotifyModelKey,
                            LoginNotifyModel(Date(), model.loginCount + 1)
                        )
                    }
                } else {
                    if (!hadTryConfirmFail) {
                        StorageCacheManager.putObject(
                            loginNotifyModelKey,
                            LoginNotifyModel(Date(), 1)
                        )
                    }
                }
                // Allowing state loss lets the dismiss go through even if the host has already
                // saved its state.
                dismissAllowingStateLoss()
            }.addTo(disposables)

        requireView().findViewById<AppCompatButton>(R.id.btn_confirm).setOnClickListener {
            confirm()
        }
        // Tapping the dialog background hides the keyboard, but only when the host activity is a
        // SupportActivity.
        view?.setOnClickListener {
            (activity as? SupportActivity)?.let {
                it.hideKeyBoard(view)
            }
        }
    }

    private fun confirm() {
        // An empty message only shows an alert, so nothing is sent to the server.
        if (requireView().findViewById<EditText>(R.id.editText).text.isNullOrEmpty()) {
            AlertDialog.Builder(requireContext())
                .setMessage("要寫下留言才可以獲得免費權限喔！")
                .setPositiveButton("我知道了") { _, _ -> }
                .create()
                .show()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            MobileService.instance.sendSuggestion(
                requireView().findViewById<EditText>(R.id.editText).text.toString(), "1.4.5",
                UserService.instance.guid ?: "", UserService.instance.authToken ?: ""
            ).switchMap {
                // Both branches emit into the same stream: a successful post continues with the
                // serial activation, while a failed post emits Unit, which skips every result
                // branch below and only hides the progress bar.
                when (it) {
                    is Result.Success -> {
                        SerialKeyConfig.active()
                    }
                    is Result.Failure -> {
                        hadTryConfirmFail = true
                        Toast.makeText(context, "發文失敗", Toast.LENGTH_SHORT).show()
                        Observable.just(Unit)
                    }
                }
            }.subscribe {
                // The profile is read when the result arrives, so it reflects any update made
                // while the request was running.
                val userProfile = UserService.instance.userSubject.value

                when (it) {
                    is SerialActiveResult -> {
                        when (it) {
                            SerialActiveResult.SUCCESS -> {
                                if (userProfile != null) {
                                    val expireAddDays = SerialKeyConfig.serialAddDays

                                    // The new date starts from the current expiry, or from now if
                                    // there is none, plus serialAddDays. Calendar is lenient by
                                    // default, so the day of the year rolls into the next year.
                                    // For example, day 364 plus 7 becomes day 6 of the following
                                    // year.
                                    val expireDate = Calendar.getInstance().apply {
                                        userProfile.expireDate?.let {
                                            time = userProfile.expireDate
                                        }
                                        set(
                                            Calendar.DAY_OF_YEAR,
                                            this@apply.get(Calendar.DAY_OF_YEAR) + expireAddDays
                                        )
                                    }
                                    // The body carries the response code, auth type and new expiry
                                    // as yyyy/MM/dd. It is applied to the profile and then pushed
                                    // through userSubject so that subscribers receive the updated
                                    // profile.
                                    val body = JsonObject().apply {
                                        addProperty("ResponseCode", 1)
                                        addProperty("AuthType", 1)
                                        addProperty(
                                            "AuthExpTime",
                                            expireDate.time.formatString("yyyy/MM/dd")
                                        )
                                    }
                                    userProfile.updateAuth(body)
                                    UserService.instance.userSubject.onNext(userProfile)
                                    Toast.makeText(
                                        requireContext(),
                                        "您已成功領取${SerialKeyConfig.serialAddDays}天權限",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    dismissAllowingStateLoss()
                                } else {
                                    // If no profile is loaded, the dialog closes without granting
                                    // any days.
                                    dismissAllowingStateLoss()
                                }
                            }
                            // An already-used serial leaves the dialog open and does not set the
                            // failure flag, so a later cancel still records a dismissal.
                            SerialActiveResult.ALREADY_USED -> {
                                Toast.makeText(context, "序號已被使用", Toast.LENGTH_SHORT).show()
                            }
                            SerialActiveResult.FAILURE -> {
                                hadTryConfirmFail = true
                                Toast.makeText(context, "序號開通失敗", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

                // This runs for every emission, including the Unit from a failed post.
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }.addTo(disposables)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    companion object {

        /**
         * A single fixed key under which the cancel handler writes the record and needShow reads
         * it.
         */
        private const val loginNotifyModelKey = "loginNotifyModelKey-"
        fun newInstance(): LoginNotifyFragment {
            return LoginNotifyFragment()
        }

        // Never shown once a serial is enabled; otherwise depends on the configured notify status
        fun needShow(): Observable<Boolean> {
            // observeOn moves the serial check and the storage reads that follow it onto the io
            // scheduler.
            return Observable.just(Unit)
                .observeOn(Schedulers.io())
                .switchMap {
                    SerialKeyConfig.hasSerialEnable()
                }.map {
                    if (it) {
                        false
                    } else {
                        // If the key exists but the stored object cannot be read, the thrown
                        // exception ends the returned Observable with an error instead of a
                        // Boolean.
                        if (StorageCacheManager.exists(loginNotifyModelKey)) {
                            val type = object : TypeToken<LoginNotifyModel>() {}.type
                            val loginNotifyModel = StorageCacheManager.getObject<LoginNotifyModel>(loginNotifyModelKey, type)
                                ?: throw NullPointerException("null cannot be cast to non-null type com.privovio.laochien.view.login_notify.LoginNotifyModel")

                            when (SerialKeyConfig.loginNotifyStatus) {
                                LoginNotifyStatu.Close -> {
                                    false
                                }
                                LoginNotifyStatu.EveryTime -> {
                                    true
                                }
                                // Shows the dialog only if the count has not passed
                                // loginNotifyCount and the last dismissal was not today. With a
                                // limit of 3 and a count of 3, a dismissal yesterday gives true
                                // and a dismissal today gives false.
                                LoginNotifyStatu.BelowNotifyCount -> {
                                    // Both dates are formatted as yyyy/MM/dd in the default time
                                    // zone, so the comparison matches calendar days, not 24-hour
                                    // periods.
                                    val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
                                    loginNotifyModel.let {
                                        it
                                            .loginCount <= SerialKeyConfig.loginNotifyCount && simpleDateFormat.format(
                                            it.date
                                        ) != simpleDateFormat.format(
                                            Date()
                                        )
                                    }
                                }
                                // Shows the dialog at most once per calendar day, ignoring the
                                // count.
                                LoginNotifyStatu.OnceADay -> {
                                    val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
                                    loginNotifyModel.let {
                                        simpleDateFormat.format(it.date) != simpleDateFormat.format(Date())
                                    }
                                }
                            }
                        } else {
                            // With no stored record yet, the dialog shows unless notifications are
                            // configured as Close.
                            SerialKeyConfig.loginNotifyStatus != LoginNotifyStatu.Close
                        }
                    }
                }
        }

    }
}
