/*
 * Shows the subscription upgrade screen and connects its policy links, logo, back button, upgrade
 * button and restore-purchase button to a SubscriptionBillingViewModel. onCreateView inflates the
 * layout into mView. onActivityCreated then gets the view model and calls setListener and
 * bindData, which both read mView; the restore dialog and bindData also need viewModel. Button
 * taps go through throttled RxView streams. The upgrade tap reads the remote-config key
 * IapButtonControl and either shows a coming-soon dialog or asks the view model to subscribe.
 * View-model emissions set the upgrade button's label and clickability and the restore button's
 * visibility, and every subscription is collected in one CompositeDisposable that onDestroyView
 * clears.
 */
package com.privovio.laochien.view.billing

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.liqi.com.library.utility.CommonUtils
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.privovio.laochien.R
import com.privovio.laochien.utils.DialogHelper
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.custom.ToolBar
import com.privovio.laochien.viewModel.SubscriptionBillingViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Subscription billing page.
 */
class SubscriptionBillingFragment :
    BaseFragment() {
    companion object {
        /**
         * Get the instance.
         *
         * @return The instance of this fragment
         */
        fun newInstance(): SubscriptionBillingFragment {
            return SubscriptionBillingFragment()
        }
    }

    /**
     * Root of the inflated layout; every findViewById below goes through it, so setListener and
     * bindData must run after onCreateView has assigned it.
     */
    private lateinit var mView: View

    internal lateinit var viewModel: SubscriptionBillingViewModel

    /**
     * Holds the click and viewData subscriptions; clear (rather than dispose) leaves it usable, so
     * a recreated view can add new subscriptions.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.subscription_billing_fragment, container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders returns the instance already kept for this fragment when one exists,
        // so the anonymous factory only builds a new view model, from the application, when none
        // is stored yet.
        viewModel =
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(aClass: Class<T>): T {
                    return SubscriptionBillingViewModel(requireActivity().application) as T
                }
            }).get(SubscriptionBillingViewModel::class.java)
        // Runs after viewModel is assigned because the restore dialog's confirm button and
        // bindData both use it.
        setListener()
        bindData()
    }

    private fun setListener() {
        mView.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            CommonUtils.goWebSite(requireContext(), "https://www.appvendor.example/member/privacy.aspx")
        }
        mView.findViewById<TextView>(R.id.tv_service_policy).setOnClickListener {
            CommonUtils.goWebSite(requireContext(), "https://www.appvendor.example/member/tos.aspx")
        }
        mView.findViewById<TextView>(R.id.tv_copyright_policy).setOnClickListener {
            CommonUtils.goWebSite(requireContext(), "https://www.appvendor.example/member/cr.aspx")
        }
        mView.findViewById<ImageView>(R.id.imgv_logo).setOnClickListener {
            CommonUtils.goWebSite(requireContext(), "https://www.appvendor.example/")
        }
        // The back button is found inside the custom ToolBar view rather than on the fragment
        // root.
        mView.findViewById<ToolBar>(R.id.toolBar)
            .findViewById<ImageButton>(R.id.back_button)
            .setOnClickListener {
                pop()
            }
        // throttleFirst passes the first tap and drops any more within 250 ms; taps at 0, 100 and
        // 300 ms are handled at 0 and 300.
        RxView.clicks(mView.findViewById<Button>(R.id.upgrade_button))
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .subscribe {
                // Read on every tap, so a newly activated remote value applies to the next tap
                // without reopening the screen.
                val iapConfig = FirebaseRemoteConfig.getInstance()
                    .getString("IapButtonControl")
                Timber.d("IapButtonControl: $iapConfig")
                applyIapConfigAction(iapConfig)

            }.addTo(disposable)
        /**
         * 恢復購買
         */
        RxView.clicks(mView.findViewById<Button>(R.id.button_recoverPurchasing))
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .subscribe {
                val msg = getString(R.string.recovery_purchase_msg)
                val ssb = SpannableString(msg)
                // Draws the linked part in blue and, on tap, starts an activity from an Intent
                // parsed with URI_INTENT_SCHEME.
                val line = object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.BLUE
                    }

                    override fun onClick(view: View) {
                        startActivity(Intent.parseUri("https://lin.ee/example", Intent.URI_INTENT_SCHEME))
                    }
                }
                // The last six characters of the message act as the link
                ssb.setSpan(line, msg.length - 6, msg.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val view = TextView(context)
                view.text = ssb
                // Without LinkMovementMethod the span is only drawn, and taps never reach its
                // onClick.
                view.movementMethod = LinkMovementMethod.getInstance()
                // These padding values are raw pixels, not density-independent units.
                view.setPadding(30, 10, 0, 10)

                // Cancel passes no listener, so it only dismisses the dialog; confirm asks the
                // view model to restore purchases.
                val dialog = AlertDialog.Builder(context)
                    .setTitle(R.string.recovery_purchase_title)
                    .setView(view)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        viewModel.recoveryPurchased()
                    }.create()
                dialog.show()
            }.addTo(disposable)
    }

    private fun bindData() {
        // Each emission updates both buttons at once: a non-clickable upgrade button shows the
        // already-VIP text instead of upgrade-now.
        viewModel.viewData.subscribe { model ->
            mView.findViewById<Button>(R.id.upgrade_button).apply {
                isClickable = model.isBuyBtnClickAble
                text =
                    if (model.isBuyBtnClickAble) getString(R.string.upgrade_now)
                    else getString(R.string.already_is_VIP)
            }
            mView.findViewById<Button>(R.id.button_recoverPurchasing).apply {
                visibility = if (model.recoveryBtnVisibility) View.VISIBLE else View.GONE
            }
        }.addTo(disposable)
    }

    private fun applyIapConfigAction(action: String) {
        // Only the exact string "1" shows the dialog; every other value goes straight to
        // subscribeProVersion.
        when (action) {
            // "1" means purchasing is not open yet; point the user to the fan club instead
            "1" -> {
                // Only the last listener is given here; it passes the fan-club page address to
                // CommonUtils.goWebSite.
                DialogHelper.showCustomTwoButton(
                    requireContext(),
                    getString(R.string.billing_coming_soon_dialog_title),
                    getString(R.string.billing_coming_soon_dialog_message),
                    getString(R.string.confirm),
                    getString(R.string.billing_coming_soon_dialog_go_fan_club),
                    false,
                    null,
                    DialogInterface.OnClickListener { _, _ ->
                        CommonUtils.goWebSite(
                            requireContext(),
                            "https://www.facebook.com/groups/example-fan-club/"
                        )
                    }
                )
            }
            else -> {
                viewModel.subscribeProVersion()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here ends the click and viewData subscriptions together with the view they
        // update.
        disposable.clear()
    }

}
