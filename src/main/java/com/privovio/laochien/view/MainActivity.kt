/*
 * Hosts the main screen: users without a guid are sent to LaunchActivity, everyone else gets
 * MainFragment, billing registration and trial timing once the first auth state arrives. While
 * resumed, it shows dialogs pushed through the shared DialogData subject, one at a time. It also
 * opens the subscription page on community no-auth events. onPause swaps in an empty DialogData
 * and drops those subscriptions. Activity results go out through resultPublisher, and custom-group
 * calls go to a Koin-provided view model.
 */
package com.privovio.laochien.view

import android.app.Dialog
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.model.outevent.CommunityOutEventManager
import com.privovio.community.model.outevent.CommunityOutEventReceiver
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.IAddEntryToCustomGroup
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.laochien.App
import com.privovio.laochien.R
import com.privovio.laochien.service.AppConfig
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.TrialTimingUtil
import com.privovio.laochien.utils.billing.IAPHelper
import com.privovio.laochien.utils.billing.IPassActivityResult
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MainActivity : BaseActivity(), IPassActivityResult, IAddEntryToCustomGroup {

    companion object {
        /**
         * BehaviorRelay keeps the latest AppConfig, so a new subscriber gets the current config at
         * once; it is fed in onCreate and by saveAppConfig.
         */
        val relayAppConfig = BehaviorRelay.create<AppConfig>()

        /**
         * Being a BehaviorSubject, the last pushed DialogData is replayed to the subscriber added
         * in each onResume, so data sent while no MainActivity is resumed is shown on the next
         * resume.
         */
        val notifyDialogDataSender = BehaviorSubject.create<DialogData>()

        val dialogs = ArrayList<AlertDialog>()

        /**
         * Persists first, then emits the same instance, so subscribers only see a config that has
         * been saved.
         */
        fun saveAppConfig() {
            AppConfig.instance.save()
            relayAppConfig.accept(AppConfig.instance)
        }
    }

    /**
     * If title and message are both null, only instantAction runs and no dialog is built; a button
     * is added only when its text is non-null.
     */
    class DialogData {
        var title: String? = null
        var message: String? = null
        var positiveBtnText: String? = null
        var negativeBtnText: String? = null
        var positiveAction: (MainActivity) -> Unit = {}
        var negativeAction: (MainActivity) -> Unit = {}
        var instantAction: (MainActivity) -> Unit = {}
    }

    /** 紀錄 付費相關申請 */
    override val resultPublisher: PublishSubject<IPassActivityResult.Result> =
        PublishSubject.create<IPassActivityResult.Result>()
    /**
     * Created in onCreate before bindData adds to it; it stays uninitialized when onCreate
     * redirects to LaunchActivity.
     */
    lateinit var disposable: CompositeDisposable

    /** 紀錄 推播訊息用 */
    private var mDialog: Dialog? = null

    /** 用來增加自選股 */
    private val editViewModel by viewModel<CustomGroupOperationViewModel> {
        // Runs lazily, so guid and authToken are read on first access of editViewModel.
        parametersOf(
            MemberApiParam(
                Constant.AppId,
                UserService.instance.guid ?: "",
                UserService.instance.authToken ?: ""
            ),
            StockSourceType.TW
        )
    }
    /** 紀錄這個頁面要處理的任務 */
    private val workingDisposable = CompositeDisposable()

    /**
     * 處理社群模組點擊權限的 receiver
     */
    private val communityOutEventReceiver by lazy { createCommunityOutEventReceiver() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touching the lazy property here builds the view model before super.onCreate, with the
        // user values as they are now.
        editViewModel
        super.onCreate(savedInstanceState)
        // Without a guid the activity finishes and returns, so nothing below runs.
        if(UserService.instance.guid == null) {
            startActivity(Intent(this, LaunchActivity::class.java))
            finish()
            return
        }

        AuthIdentifyService.instance
        setContentView(R.layout.fragment_container)

        relayAppConfig.accept(AppConfig.instance)

        // On recreation the fragment stack is restored, so loading the root again would stack a
        // second MainFragment.
        val fragment = findFragment(MainFragment::class.java)
        if(fragment == null) {
            loadRootFragment(
                R.id.fragment_container,
                MainFragment.newInstance(Bundle())
            )
        }

        // 添加 Billing API
        IAPHelper.registerIABImplement(this)

        disposable = CompositeDisposable()
        bindData()
    }

    /**
     * 建立 receiver 給社群模組點擊權限跳出的 Event。
     */
    private fun createCommunityOutEventReceiver(): CommunityOutEventReceiver {
        // All three no-auth events show the subscription page after the base handling.
        return object : CommunityOutEventReceiver() {
            override fun onForumNoAuth() {
                super.onForumNoAuth()
                IAPHelper.showSubscriptionPage()
            }
            override fun onVideoNoAuth() {
                super.onVideoNoAuth()
                IAPHelper.showSubscriptionPage()
            }
            override fun onWritingNoAuth() {
                super.onWritingNoAuth()
                IAPHelper.showSubscriptionPage()
            }
        }
    }

    /** 處理 更新推播訊息 */
    override fun onResume() {
        super.onResume()
        // Subscribing replays the latest DialogData at once, which may be the empty one pushed in
        // onPause.
        notifyDialogDataSender
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                mDialog?.dismiss()
                // The previous dialog is dismissed first, and instantAction runs even for data
                // with no text.
                data.instantAction(this)
                if (data.title == null && data.message == null) {
                    return@subscribe
                }
                val builder = android.app.AlertDialog.Builder(this)
                data.title?.let {
                    builder.setTitle(it)
                }
                data.message?.let {
                    builder.setMessage(it)
                }
                data.positiveBtnText?.let {
                    builder.setPositiveButton(it) { _,_ -> data.positiveAction(this) }
                }
                data.negativeBtnText?.let {
                    builder.setNegativeButton(it) { _,_ -> data.negativeAction(this) }
                }
                mDialog = builder.create()
                mDialog?.show()
            }.addTo(workingDisposable)
        // Paired with unregister in onPause, so the receiver only acts while this screen is
        // resumed.
        CommunityOutEventManager.register(this, communityOutEventReceiver)
    }

    override fun onPause() {
        // Replaces the subject's latest value, so the last dialog's data is not replayed on the
        // next onResume.
        notifyDialogDataSender.onNext(DialogData())
        workingDisposable.clear()

        CommunityOutEventManager.unregister(this, communityOutEventReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDialog = null
    }

    /** 監聽用戶狀態決定計時時機 */
    fun bindData() {
        // take(1) handles only the first auth state: timing starts once, then the nested
        // subscription skips the first foreground value. For foreground emissions true, false,
        // true, the first true is skipped, false does nothing and the last true restarts timing.
        UserService.instance
            .requestedAuthStateSubject
            .take(1)
            .subscribe {
                TrialTimingUtil.instance.startTiming(this)
                App.isAppInForeground
                    .skip(1)
                    .distinctUntilChanged()
                    .subscribe {
                        if (it) {
                            TrialTimingUtil.instance.startTiming(this)
                        }
                    }.addTo(disposable)
            }.addTo(disposable)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to resultPublisher so its subscribers can handle billing results.
        resultPublisher.onNext(IPassActivityResult.Result(requestCode, resultCode, data))
    }

    /**
     * # implement interface [IAddEntryToCustomGroup]
     * 增加自選股
     */
    override fun addEntryToCustomGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey: String,
        commName: String,
        marketType: Int
    ) {
        // Only docNo and commKey reach the view model; the other arguments are ignored.
        editViewModel.addStockInGroup(docNo,commKey)
    }

    /**
     * # implement interface [IAddEntryToCustomGroup]
     * 取得 自選股清單
     */
    override fun getCustomGroupData(): List<CustomGroupData> {
        // Returns an empty list while the view model has no group data.
        return editViewModel.groupData.value
            ?: emptyList()
    }
}
