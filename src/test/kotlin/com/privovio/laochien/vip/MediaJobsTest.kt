package com.privovio.laochien.vip

import android.content.ComponentName
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import android.os.Binder
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.vending.billing.IInAppBillingService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.community.di.COMMUNITY_PHOTO_VIEWMODEL
import com.privovio.community.page.photo.PhotoFragment
import com.privovio.community.page.photo.PhotoViewModel
import com.privovio.community.page.photo.PhotosAdapter
import com.privovio.community.page.video.VideoFragment
import com.privovio.community.page.videodetail.VideoDetailActivity
import com.privovio.community.page.writing.WritingFragment
import com.privovio.laochien.AppScreens
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.utils.billing.IAPHelper
import com.privovio.laochien.view.MainActivity
import com.privovio.laochien.view.billing.SubscriptionBillingFragment
import com.privovio.laochien.view.custom.BottomBar
import com.privovio.laochien.view.more.MoreCommonFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import standin.StandInServer
import standin.Store
import java.time.Duration

/** The VIP tab's writing and video lists and the upgrade page, reached from MainActivity as the member does, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {

    private lateinit var activity: MainActivity
    private lateinit var screen: ActivityController<MainActivity>

    @Before
    fun setUp() {
        AppScreens.signIn()
        // What the launch screen's remote-config fetch leaves for the marquee banner.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("marqueeContent" to "{\"text\":\"\",\"link\":\"\"}"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { screen = it }.get()
        waitUntil("the bottom bar") { (activity.findViewById<BottomBar>(R.id.bottomBar)?.childCount ?: 0) > 0 }
    }

    @After
    fun tearDown() {
        // A main screen left open would go on taking the app's shared links in later tests.
        screen.pause().stop().destroy()
        stopKoin()
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The looper's clock moves on with the wait, so layout frames and page scrolls run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private inline fun <reified T : Fragment> visible(): T? =
        fragments(activity.supportFragmentManager).filterIsInstance<T>().firstOrNull { it.isVisible && it.view != null }

    /**
     * Opens the VIP tab's community page on the given tab and returns the list the tab's fragment shows, once its
     * first row is a real one (with its [title] text view), not one of the placeholder rows shown while loading.
     */
    private inline fun <reified T : Fragment> communityList(tab: Int, list: Int, title: Int): RecyclerView {
        activity.findViewById<BottomBar>(R.id.bottomBar).currentItem = 3
        lateinit var rows: RecyclerView
        waitUntil("the rows of ${T::class.simpleName}") {
            // The community page is built again on each member update, so the tab is chosen on the page that stands;
            // it is swiped to at once, as a smooth scroll does not run here.
            activity.findViewById<ViewPager2>(R.id.community_child_fragment_viewPager2)?.takeIf { it.currentItem != tab }?.setCurrentItem(tab, false)
            visible<T>()?.view?.findViewById<RecyclerView>(list)
                ?.takeIf { it.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(title) != null }?.also { rows = it } != null
        }
        return rows
    }

    /** The row at the position, scrolled into the list's short page first. */
    private fun RecyclerView.row(position: Int): android.view.View {
        scrollToPosition(position)
        waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    @Test
    fun writingTabListsTheNotesOfTheAppsTagsNewestFirst() {
        val rows = communityList<WritingFragment>(2, R.id.writing_recyclerView, R.id.writing_title_textView)

        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals(listOf("殖利率選股", "波段操作心法", "存股入門"), (0 until 3).map { rows.text(it, R.id.writing_title_textView) })
        assertEquals("阿明 · 2025/12/15 · 0", rows.text(0, R.id.writing_info_textView))
    }

    @Test
    fun videoTabListsTheVideosAndPlaysAFreeOne() {
        val rows = communityList<VideoFragment>(3, R.id.video_post_recyclerView, R.id.video_title_textView)

        assertEquals(listOf("盤後解析", "籌碼教室"), (0 until rows.adapter!!.itemCount).map { rows.text(it, R.id.video_title_textView) })
        rows.row(0).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started?.component?.className)

        Robolectric.buildActivity(VideoDetailActivity::class.java, started).setup()
        val free = StandInServer.store.media.first { it["MediaId"].asLong == 501L }
        waitUntil("the play URL of the free video") { free["ViewCount"].asInt == 129 }
    }

    @Test
    fun photoWallLoadsOlderPhotosAfterARefresh() {
        // More posts with a picture than one page of the wall holds (20).
        val posts = (1..25L).map { Store.Article(200000 + it, 880002, "", "相片 $it", 1765960000 + it, emptyList(), null, 358725, "https://img.example/$it.png") }
        synchronized(StandInServer.store) { StandInServer.store.articles += posts }
        try {
            activity.findViewById<BottomBar>(R.id.bottomBar).currentItem = 3
            lateinit var wall: PhotoFragment
            waitUntil("the newest page of photos") {
                activity.findViewById<ViewPager2>(R.id.community_child_fragment_viewPager2)?.takeIf { it.currentItem != 1 }?.setCurrentItem(1, false)
                visible<PhotoFragment>()?.also { wall = it }?.view?.findViewById<RecyclerView>(R.id.photos_recyclerView)?.adapter?.itemCount == 20
            }
            val photos = wall.requireView().findViewById<RecyclerView>(R.id.photos_recyclerView).adapter as PhotosAdapter
            val viewModel = wall.getViewModel<PhotoViewModel>(COMMUNITY_PHOTO_VIEWMODEL)
            // Pulled down with nothing new, then scrolled to its end, as the wall's listeners ask.
            viewModel.fetchPhotos(0)
            waitUntil("the refresh") { viewModel.isLoading.value == false }
            viewModel.fetchPhotos(photos.itemCount)
            waitUntil("the older photos") { photos.itemCount > 20 }
            assertEquals((25L downTo 1).map { "https://img.example/$it.png" }, photos.currentList.map { it.second }.take(25))
        } finally {
            synchronized(StandInServer.store) { StandInServer.store.articles -= posts }
        }
    }

    @Test
    fun upgradeReachesTheBillingServiceWhichAnswersUnpaid() {
        // The device's billing service, as Play would bind it; the app's stand-in interface answers for it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "BillingService"), Binder())
        activity.findViewById<BottomBar>(R.id.bottomBar).currentItem = 4
        lateinit var more: MoreCommonFragment
        waitUntil("the upgrade button") { visible<MoreCommonFragment>()?.also { more = it } != null }
        more.requireView().findViewById<Button>(R.id.btn_update).performClick()
        lateinit var page: SubscriptionBillingFragment
        waitUntil("the subscription page") { visible<SubscriptionBillingFragment>()?.also { page = it } != null }
        val upgrade = page.requireView().findViewById<Button>(R.id.upgrade_button)
        assertEquals("立即升級", upgrade.text.toString())

        upgrade.performClick()
        waitUntil("the buy request") {
            ShadowLog.getLogsForTag(IInAppBillingService.Stub.TAG).any { it.msg.startsWith("getBuyIntent ${IAPHelper.GOOGLE_PRODUCT_ID} subs") }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("立即升級", upgrade.text.toString())
        assertEquals(0L, StandInServer.store.members.first().paidUntil)
        assertFalse(UserService.instance.authState.isPro())
    }
}
