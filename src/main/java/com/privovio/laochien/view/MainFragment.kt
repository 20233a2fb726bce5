/*
 * Hosts the app's five bottom-bar tabs and routes app-wide events into them. Each tab is a child
 * fragment that is created once and afterwards only shown or hidden. onActivityCreated builds or
 * restores the five children, and setViews wires the bottom bar to swap them. bindData subscribes
 * to loading state, auth failures, logout, tab-change requests, redirect URLs and dynamic links,
 * and every subscription is collected in disposable. After the enter animation, an announcement,
 * an optional tutorial and a login notice are chained in that order.
 */
package com.privovio.laochien.view

import android.content.DialogInterface
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.CurrentLoginStatus
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.WebSocketService
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.manager.SharedManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.privovio.laochien.App
import com.privovio.laochien.R
import com.privovio.laochien.extension.openUrlInsideAPP
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.model.DynamicLinkRouter
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.DialogHelper
import com.privovio.laochien.utils.FullScreenFragmentHelper
import com.privovio.laochien.utils.LoginWebHelper
import com.privovio.laochien.view.announcement.ImageAnnouncementHelper
import com.privovio.laochien.view.choose_stacks.ChooseStockMainFragment
import com.privovio.laochien.view.custom.BottomBar
import com.privovio.laochien.view.custom.BottomBarTab
import com.privovio.laochien.view.forum.ClubMainFragment
import com.privovio.laochien.view.group_stocks.GroupStockMainFragment
import com.privovio.laochien.view.login_notify.LoginNotifyFragment
import com.privovio.laochien.view.more.MoreMainFragment
import com.privovio.laochien.view.tutorial.ExtraTutorialFragment
import com.privovio.laochien.view.vip.VIPFragment
import com.facebook.login.LoginManager
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import me.yokeyword.fragmentation.SupportFragment

/**
 * 主畫面
 * 裡面會包含 五個 主畫面的 底部的 Tab
 */
class MainFragment : TemplateFragment() {

    companion object {
        /**
         * Lives in the companion, so all instances share it. As a PublishSubject it only reaches
         * current subscribers, so a changTab call made before bindData subscribes is lost.
         */
        private val subjectTab = PublishSubject.create<Tab>()

        /**
         * The tab's ordinal becomes the bottom bar position, so Tab_3 selects position 2, which is
         * the Club tab.
         */
        fun changTab(tab: Tab) {
            subjectTab.onNext(tab)
        }

        fun newInstance(bundle: Bundle): MainFragment {
            val mainFragment = MainFragment()
            mainFragment.arguments = bundle
            return mainFragment
        }
    }

    /**
     * Declaration order matters because ordinal is used as the bottom bar index. Reordering these
     * entries changes which tab a request opens.
     */
    enum class Tab {
        Tab_1,
        Tab_2,
        Tab_3,
        Tab_4,
        Tab_5
    }

    //子畫面 RootNavigate
    val rootNavigateSubject: PublishSubject<SupportFragment> = PublishSubject.create()
    /**
     * Indexed by tab position 0 to 4, in the same order the tabs are added in setViews. It is
     * filled in onActivityCreated, before any tab can be tapped.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(5)

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_main
    }

    override fun setViews(view: View) {
        val mBottomBar = view.findViewById<BottomBar>(R.id.bottomBar)
        // The order of these addItem calls fixes each tab's position, which must match the
        // mFragments indexes and the analytics branch below.
        mBottomBar.addItem(BottomBarTab(mBottomBar.context, R.drawable.main_tab_01, getString(R.string.main_tab_0)))
        mBottomBar.addItem(BottomBarTab(mBottomBar.context, R.drawable.main_tab_02, getString(R.string.main_tab_1)))
        mBottomBar.addItem(BottomBarTab(mBottomBar.context, R.drawable.main_tab_03, getString(R.string.main_tab_2)))
        mBottomBar.addItem(BottomBarTab(mBottomBar.context, R.drawable.main_tab_04, getString(R.string.main_tab_3)))
        mBottomBar.addItem(BottomBarTab(mBottomBar.context, R.drawable.main_tab_05, getString(R.string.main_tab_4)))
        mBottomBar.setOnTabSelectedListener(object : BottomBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int, prePosition: Int) {
                // The newly selected child is shown and the previous one is hidden, so no fragment
                // is recreated. For example, tapping position 2 from position 0 shows
                // ClubMainFragment and hides ChooseStockMainFragment.
                showHideFragment(mFragments[position], mFragments[prePosition])
                when (position) {
                    0 -> {
                        FlurryService.logEvent("MainPage_OptionalStockPage")
                    }
                    1 -> {
                        FlurryService.logEvent("MainPage_CustomStockPage")
                    }
                    2 -> {
                        FlurryService.logEvent("MainPage_Club")
                    }
                    3 -> {
                        FlurryService.logEvent("MainPage_LaochienVIP")
                    }
                    4 -> {
                        FlurryService.logEvent("MainPage_MoreInformation")
                    }
                }
            }

            override fun onTabUnselected(position: Int) {

            }

            override fun onTabReselected(position: Int) {

            }
        })
    }

    override fun setListeners(view: View) {
    }

    override fun initOthers(view: View) {
        // Each fragment emitted here is started on top of MainFragment itself, not inside a tab's
        // container, so children can open root-level screens that cover the bottom bar.
        rootNavigateSubject.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { fragment ->
                    start(fragment)
                }.apply { disposable.add(this) }
    }

    override fun bindData() {
        // The loading indicator follows the stock manager's loading stream for as long as this
        // fragment's disposable lives.
        LaoChienStockManger.instance.isLoading()
                .subscribe { isLoading ->
                    if (isLoading)
                        startLoading()
                    else
                        stopLoading()
                }.addTo(disposable)

        //token fail
        APIClientManager.sharedManager.apiFailSubject
                .filter {
                    (it.fuelError.exception is CMAuthFailException)
                }
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // take(1) limits this subscription to a single dialog, even when many requests
                    // fail authentication at once.
                    popupAuthFailDialog()
                }.addTo(disposable)
        //token fail
        WebSocketService.instance.authFailSubject
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // This has its own take(1), so one API failure and one socket failure can each
                    // show a dialog.
                    popupAuthFailDialog()
                }
                .addTo(disposable)

        //使用者資訊更新後讀取已存的帳號
        UserService.instance.userSubject
                .skip(1)
                .subscribe {
                    // The first emission is skipped, so only later user updates reach this block.
                    UserService.instance.savedAccount
                }
                .addTo(disposable)
        //登入狀態 被旁路登出 回到 Launch 首頁
        UserService.instance.currentLoginStatus
                .skip(1)
                .distinctUntilChanged()
                .filter { it == CurrentLoginStatus.LOGOUT }
                .subscribe {
                    // The first status is skipped and repeats are collapsed, so only a change to
                    // LOGOUT fires. LaunchActivity is then started and the current activity
                    // finished, so back cannot return here.
                    val intent = Intent(_mActivity, LaunchActivity::class.java)
                    startActivity(intent)
                    _mActivity.finish()
                }
                .addTo(disposable)
        // If the view is null when bindData runs, tab-change requests are never subscribed to.
        view?.apply {
            subjectTab
                    .subscribe {
                        // The bottom bar is looked up again on each request, and the tab's ordinal
                        // is used directly as the position.
                        val mBottomBar = findViewById<BottomBar>(R.id.bottomBar)
                        mBottomBar.currentItem = it.ordinal
                    }
                    .addTo(disposable)
        }
        // Both handlers consume app-wide subjects held on App.
        handleRedirectURL()
        handleDynamicRouter()
    }

    private fun handleDynamicRouter() {
        // Each router is delayed 500 ms and then handled on the main thread. An Article is swapped
        // for the login URL stream, and everything else passes through unchanged. switchMap drops
        // a pending URL lookup if a newer router arrives.
        App.dynamicLinkRouter
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap {
                    if (it is DynamicLinkRouter.Article) {
                        return@switchMap LoginWebHelper.tryGetLoginUrl(it.url)
                    }
                    return@switchMap Observable.just(it)
                }
                .subscribe {
                    // A MainTab's index is used as the bottom bar position as is.
                    if (it is DynamicLinkRouter.MainTab) {
                        val bottomBar = view!!.findViewById<BottomBar>(R.id.bottomBar)
                        bottomBar.currentItem = it.index
                    }
                    if (it is DynamicLinkRouter.Club) {
                        // Club maps to position 2, matching the order the tabs were added.
                        view!!.findViewById<BottomBar>(R.id.bottomBar).currentItem = 2
                    }
                    if (it is String) {
                        // A String can only come from the Article branch. After the web view
                        // opens, the router is set to EMPTY, which matches none of these cases.
                        startWithoutTabs(WebViewFragment.newInstance(it))
                        App.dynamicLinkRouter.onNext(DynamicLinkRouter.EMPTY)
                    }
                }.addTo(disposable)
    }


    private fun popupAuthFailDialog() {
        // cancelable is false, so the only way out is the button. It logs out both the app's user
        // service and the Facebook session.
        DialogHelper.showOneButton(requireContext(),
                message = getString(R.string.cm_auth_failed_message),
                cancelable = false,
                listener = DialogInterface.OnClickListener { dialog, which ->
                    UserService.instance.logout()
                    LoginManager.getInstance().logOut()
                })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Finding an existing ChooseStockMainFragment means the children were restored after
        // recreation. In that case they are reused rather than loaded again, which would duplicate
        // them.
        val childFragment = findChildFragment(ChooseStockMainFragment::class.java)
        if (childFragment == null) {
            // 如果不在之前的Fragment 說明是第一次啟動
            // 頁面的初始化放在MainFragment

            mFragments[0] = ChooseStockMainFragment.newInstance()
            mFragments[1] = GroupStockMainFragment.newInstance()
            mFragments[2] = ClubMainFragment.newInstance()
            mFragments[3] = VIPFragment.newInstance()
            mFragments[4] = MoreMainFragment.newInstance()

            // Position 0 is shown first, and the other four are loaded hidden.
            loadMultipleRootFragment(R.id.fragment_container, 0,
                    mFragments[0],
                    mFragments[1],
                    mFragments[2],
                    mFragments[3],
                    mFragments[4])
        } else {
            // 這是取回Fragment


            mFragments[0] = childFragment
            // On restore, each child is found by its class, so each tab's class must stay unique
            // among the children.
            mFragments[1] = findChildFragment(GroupStockMainFragment::class.java)
            mFragments[2] = findChildFragment(ClubMainFragment::class.java)
            mFragments[3] = findChildFragment(VIPFragment::class.java)
            mFragments[4] = findChildFragment(MoreMainFragment::class.java)
        }
        FullScreenFragmentHelper.registerRoot(this)
    }


    internal fun checkNeedShowLoginNotify() {
        // The check runs asynchronously, and its result is handled on the main thread. The notice
        // is shown in the child fragment manager under the tag LoginNotify.
        LoginNotifyFragment.needShow()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { needShow ->
                    if (needShow) {
                        val loginNotifyFragment = LoginNotifyFragment.newInstance()
                        loginNotifyFragment.show(childFragmentManager, "LoginNotify")
                    }
                }
                .addTo(disposable)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // This block runs after the announcement. If the tutorial is needed, it is shown, and its
        // second callback leads to the login notice. Otherwise the login notice check runs at
        // once.
        ImageAnnouncementHelper(this).tryShowDialog {
            if (ExtraTutorialFragment.needShow()) {
                val fragment = ExtraTutorialFragment.newInstance(
                        {
                            // The tutorial hands back a URL, which is resolved as a Firebase
                            // dynamic link. If it resolves, its deep link goes through
                            // App.dynamicLinkRouter to handleDynamicRouter. Otherwise the URL
                            // opens as a web page, and the login notice is checked when that page
                            // is popped.
                            FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse(it))
                                    .addOnSuccessListener { pendingDynamicLinkData ->
                                        if (pendingDynamicLinkData != null) {
                                            pendingDynamicLinkData.link?.let { uri ->
                                                val router = DynamicLinkRouter.fromDeepLinkUri(uri)
                                                router?.let { dynamic ->
                                                    App.dynamicLinkRouter.onNext(dynamic)
                                                }
                                            }
                                        } else {
                                            val tutorialThenLoginFragment = WebViewFragment.newInstance(it)
                                            tutorialThenLoginFragment.popCallback = {
                                                checkNeedShowLoginNotify()
                                            }
                                            this@MainFragment.startWithoutTabs(tutorialThenLoginFragment)
                                        }
                                    }
                        },
                        { checkNeedShowLoginNotify() })
                fragment.show(childFragmentManager, "ExtraTutorial")
            } else {
                checkNeedShowLoginNotify()
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Back never leaves directly. It always returns true and asks first, and only confirming
        // clears the shared instances and finishes the activity.
        DialogHelper.showConfirmCancelButton(requireContext(),
                message = getString(R.string.confirm_to_exit_app),
                cancelable = true,
                listener = DialogInterface.OnClickListener { dialog, which ->
                    SharedManager.instance.clearSharedInstances()
                    _mActivity.finish()
                })
        return true
    }

    private fun handleRedirectURL() {
        // Empty values are filtered out, and the subject is reset to an empty string before
        // opening. A URL is therefore opened once, and the reset emission is ignored by this same
        // filter.
        App.redirectURLSubject
                .filter { it.isNotEmpty() }
                .subscribe {
                    App.redirectURLSubject.onNext("")
                    openUrlInsideAPP(it)
                }
                .addTo(disposable)
    }

}
