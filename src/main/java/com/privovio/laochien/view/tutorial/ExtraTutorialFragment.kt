/*
 * Presents a dialog styled with FullTransparentDialogStyle whose image, button labels, tutorial
 * link and on/off switch all come from Firebase Remote Config. A caller checks needShow, then
 * creates it through newInstance, which stores the two callbacks in fields. Once the view exists,
 * onActivityCreated loads the image, sets the labels and binds throttled click streams. Either
 * button records the dialog as watched in StorageCacheManager, so needShow returns false from then
 * on, then fires a callback and dismisses. The click subscriptions live in disposables until
 * onDestroyView clears them.
 */
package com.privovio.laochien.view.tutorial

import android.liqi.com.library.utility.StorageCacheManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.privovio.laochien.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_extra_tutorial.*
import java.util.concurrent.TimeUnit

class ExtraTutorialFragment : DialogFragment() {
    /**
     * Holds both button subscriptions; it is cleared rather than disposed in onDestroyView, so it
     * stays usable if the view is created again.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Kept only in fields, not in arguments; both are invoked with ?., so a null callback is
     * simply skipped.
     */
    private var confirmCallback: ((url: String) -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    companion object {
        private const val hasWatchedKey = "ExtraTutorialHasBeenWatched"

        fun newInstance(
                confirmCallback: (url: String) -> Unit,
                cancelCallback: () -> Unit
        ): ExtraTutorialFragment {
            val extraTutorialFragment = ExtraTutorialFragment()
            extraTutorialFragment.confirmCallback = confirmCallback
            extraTutorialFragment.cancelCallback = cancelCallback

            return extraTutorialFragment
        }

        /**
         * Example: newUserGuidStatus 1 and no stored key gives true; status 0 gives false whatever
         * the stored record says.
         */
        fun needShow(): Boolean {
            val available =
                    FirebaseRemoteConfig.getInstance().getLong("newUserGuidStatus") != 0L
            val hasWatched = StorageCacheManager.exists(hasWatchedKey)

            return if (available) {
                !hasWatched
            } else {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.FullTransparentDialogStyle)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_extra_tutorial, container, false)
    }

    /**
     * Views from the synthetic layout import, such as iv_main and the buttons, exist only after
     * onCreateView, which is why binding happens here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val imageUrl = FirebaseRemoteConfig.getInstance().getString("newUserGuidImage")
        val tutorialUrl = FirebaseRemoteConfig.getInstance().getString("newUserGuidUrl")
        val confirmText = FirebaseRemoteConfig.getInstance().getString("newUserGuidButtonRight")
        val cancelText = FirebaseRemoteConfig.getInstance().getString("newUserGuidButtonLeft")

        Glide.with(requireContext())
                .load(imageUrl)
                .fitCenter()
                .into(iv_main)

        btn_cancel.text = cancelText
        // throttleFirst passes the first click and drops any others for one second, so a double
        // tap runs the handler once.
        btn_cancel
                .run { RxView.clicks(this) }
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    saveWatchedRecord()
                    cancelCallback?.invoke()
                    dismissAllowingStateLoss()
                }
                .addTo(disposables)

        btn_confirm.text = confirmText
        btn_confirm
                .run { RxView.clicks(this) }
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    saveWatchedRecord()
                    // An empty newUserGuidUrl makes confirm act like cancel, so confirmCallback
                    // only ever receives a non-empty URL.
                    when (tutorialUrl.isNotEmpty()) {
                        true -> {
                            confirmCallback?.invoke(tutorialUrl)
                        }
                        false -> {
                            cancelCallback?.invoke()
                        }
                    }
                    // Allows dismissal even after the host's state has been saved, where a plain
                    // dismiss could throw.
                    dismissAllowingStateLoss()
                }
                .addTo(disposables)
    }

    private fun saveWatchedRecord() {
        StorageCacheManager.putObject(hasWatchedKey, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}
