/*
 * Drives the More tab, the newcomer guide, the profile screen and in-app link routing through
 * AppScreens under Robolectric, and checks what each tap starts or opens. The private helpers feed
 * one another: moreTab selects the tab and returns the page that morePage finds, assertLinksOpen
 * clicks ids on that page and reads the intents the shadow application recorded, and asPaidMember
 * edits the StandInServer store's member for one test and puts the fields back afterwards.
 * App.dynamicLinkRouter and App.redirectURLSubject are reached through App itself rather than
 * through a test instance, so a value pushed into them outlives the test that pushed it.
 */
package com.privovio.laochien

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.privovio.laochien.AppScreens.child
import com.privovio.laochien.AppScreens.opened
import com.privovio.laochien.AppScreens.positiveButton
import com.privovio.laochien.model.DynamicLinkRouter
import com.privovio.laochien.view.LaunchActivity
import com.privovio.laochien.view.MainActivity
import com.privovio.laochien.view.MainFragment
import com.privovio.laochien.view.TutorialActivity
import com.privovio.laochien.view.WebViewFragment
import com.privovio.laochien.view.billing.SubscriptionBillingFragment
import com.privovio.laochien.view.custom.BottomBar
import com.privovio.laochien.view.forum.ClubMainFragment
import com.privovio.laochien.view.more.MoreCommonFragment
import com.privovio.laochien.view.more.MoreMainFragment
import com.privovio.laochien.view.more.MoreVIPFragment
import com.privovio.laochien.view.more.ProfileFragment
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.Store
import java.io.File

/** The More tab's jobs: its links, the newcomer guide, the profile screen, and links opened inside the app. */
@RunWith(RobolectricTestRunner::class)
class MoreJobsTest {

    /**
     * Clears the link route before AppScreens closes the screens.
     * dynamicLinksOpenTheirTabOrArticle leaves a route in the shared router, and without this
     * reset the router would still hold that route when the next test starts its main screen.
     */
    @After
    fun tearDown() {
        App.dynamicLinkRouter.onNext(DynamicLinkRouter.EMPTY)
        AppScreens.tearDown()
    }

    /** The page the More tab shows now: it is built again on each change of the member's profile. */
    private fun morePage(main: MainFragment): View? = main.child<MoreMainFragment>()?.childFragmentManager?.fragments?.lastOrNull()?.view

    /**
     * Index 4 of the bottom bar is the one that brings up MoreMainFragment in these tests. The
     * method waits until a page exists, then settles 500 more so that a page rebuilt after the
     * profile arrives can replace the first one. The view it returns can still go stale later, so
     * checks after a profile change go through morePage again.
     */
    private fun moreTab(main: MainFragment): View {
        main.requireView().findViewById<BottomBar>(R.id.bottomBar).currentItem = 4
        AppScreens.waitUntil("the More tab") { morePage(main) != null }
        AppScreens.settle(500)
        return morePage(main)!!
    }

    /** Taps each link of the More page: the web links open their address, share sends the store link, the guide starts. */
    private fun assertLinksOpen(more: View, links: Map<Int, String>, share: Int, guide: Int) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes and returns the oldest recorded start, so this loop drains
        // the starts left by sign-in and the main screen. After it, each open(id) gets exactly the
        // intent its own click produced.
        while (app.nextStartedActivity != null) Unit
        // Clicks the view with [id] and returns the first activity start recorded since the drain
        // or the previous open, so each click must start exactly one activity, in this order.
        fun open(id: Int): Intent {
            more.findViewById<View>(id).performClick()
            return app.nextStartedActivity
        }
        links.forEach { (id, url) ->
            val intent = open(id)
            // The pair compares action and address together, and passing url as the message names
            // the failing link. For example, a view that opens the right address with ACTION_SEND
            // still fails, on the action alone.
            assertEquals(url, Intent.ACTION_VIEW to url, intent.action to intent.dataString)
        }
        val shared = open(share)
        assertEquals(Intent.ACTION_SEND, shared.action)
        // The shared text only has to contain the app's store id, so any wording around the link
        // passes.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.privovio.laochien"))
        assertEquals(TutorialActivity::class.java.name, open(guide).component!!.className)
    }

    /** Runs [job] with the stand-in member paid, as only test code may set it. */
    private fun asPaidMember(job: (Store.Member) -> Unit) {
        // StandInServer is started before its store is read. If member() returns null, !! fails
        // the test at once.
        StandInServer.start()
        val member = StandInServer.store.member(AppScreens.GUID)!!
        val (nickName, image) = member.nickName to member.image
        // Thirty days ahead: 30 * 24 * 3600 is 2,592,000 and fits an Int, but multiplying by 1000
        // gives 2,592,000,000, which is above Int's 2,147,483,647. The trailing 1000L makes that
        // last multiplication Long.
        member.paidUntil = System.currentTimeMillis() + 30 * 24 * 3600 * 1000L
        try {
            job(member)
        } finally {
            // The finally block runs even when job throws, so paidUntil goes back to 0 and the
            // saved nickname and image return for every later test that shares the store.
            member.paidUntil = 0
            member.nickName = nickName
            member.image = image
        }
    }

    @Test
    fun moreLinksOpenTheirPages() {
        AppScreens.signIn()
        val main = AppScreens.startMain()
        val more = moreTab(main)
        // The member is not made paid here, so the common page is expected. Its ids and addresses
        // differ from those on the paid page in the next test.
        assertTrue(main.child<MoreMainFragment>()!!.child<MoreCommonFragment>() != null)
        assertLinksOpen(more, mapOf(
            R.id.btn_fb to "https://www.facebook.com/groups/000000000000000/",
            R.id.btn_rate_us to "https://play.google.com/store/apps/details?id=com.privovio.laochien&hl=zh_TW",
            R.id.btn_custom_service to "https://lin.ee/example",
            R.id.btn_cmoney_forum to "https://play.google.com/store/apps/details?id=com.privovio.forum&hl=zh_TW",
            R.id.tv_privacy_policy to "https://www.company.example/member/privacy.aspx",
            R.id.tv_service_policy to "https://www.company.example/member/tos.aspx",
            R.id.tv_copyright_policy to "https://www.company.example/member/cr.aspx",
            R.id.imgv_logo to "https://www.company.example/",
            R.id.btn_video to "https://www.youtube.com/playlist?list=PLexample"), R.id.btn_share, R.id.btn_guide)

        // The upgrade button opens a screen inside the main fragment instead of starting an
        // activity, so it is checked through opened after the intent-based links.
        more.findViewById<View>(R.id.btn_update).performClick()
        main.opened<SubscriptionBillingFragment>()
    }

    @Test
    fun paidMembersMoreLinksOpenTheirPages() = asPaidMember {
        AppScreens.signIn()
        val main = AppScreens.startMain()
        val more = moreTab(main)
        // Inside asPaidMember the store member's paidUntil lies ahead, so the VIP page comes up
        // with its own view ids, share button and tutorial button.
        assertTrue(main.child<MoreMainFragment>()!!.child<MoreVIPFragment>() != null)
        assertLinksOpen(more, mapOf(
            R.id.youtube_textView to "https://www.youtube.com/playlist?list=PLexampleplaylist",
            R.id.fb_textView to "https://www.facebook.com/groups/example-group/",
            R.id.app_rank_textView to "https://play.google.com/store/apps/details?id=com.privovio.laochien&hl=zh_TW",
            R.id.custom_service_textView to "https://lin.ee/example",
            R.id.tv_privacy_policy to "https://www.publisher.example/member/privacy.aspx",
            R.id.tv_service_policy to "https://www.publisher.example/member/tos.aspx",
            R.id.tv_copyright_policy to "https://www.publisher.example/member/cr.aspx",
            R.id.imgv_logo to "https://www.publisher.example/"), R.id.share_textView, R.id.tutorial_textView)
    }

    @Test
    fun newcomerGuideShowsFourPagesThenTheMainScreen() {
        AppScreens.signIn()
        val guide = AppScreens.start(TutorialActivity::class.java, Intent(RuntimeEnvironment.getApplication(), TutorialActivity::class.java))
        val page = guide.findViewById<ImageView>(R.id.imgv_bg)
        // Each page is read back by the resource id its drawable was created from. The first entry
        // is the page before any tap, and the three taps add pages two to four.
        val pages = mutableListOf(shadowOf(page.drawable).createdFromResId)
        repeat(3) {
            guide.findViewById<View>(R.id.imgb_i_know).performClick()
            pages += shadowOf(page.drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.tutorial_01, R.drawable.tutorial_02, R.drawable.tutorial_03, R.drawable.tutorial_04), pages)

        // A fourth tap on the same button ends the guide: MainActivity starts and the guide
        // activity is finishing.
        guide.findViewById<View>(R.id.imgb_i_know).performClick()
        AppScreens.started(MainActivity::class.java)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun profileChangesTheNicknameAndAvatarAndRefreshesTheMoreTab() = asPaidMember { member ->
        val nickName = member.nickName
        AppScreens.signIn()
        val main = AppScreens.startMain()
        val more = moreTab(main)
        assertTrue(main.child<MoreMainFragment>()!!.child<MoreVIPFragment>() != null)
        more.findViewById<View>(R.id.my_profile_textView).performClick()
        val profile = main.opened<ProfileFragment>()
        val name = profile.requireView().findViewById<TextView>(R.id.name_textView)
        AppScreens.waitUntil("the nickname") { name.text == nickName }

        // The dialog is looked up by its tag in the profile's parent fragment manager, so rename
        // only works while the profile is open. The settles give the dialog time to appear and the
        // save time to reach the store.
        fun rename(to: String) {
            profile.requireView().findViewById<View>(R.id.edit_name_imageView).performClick()
            AppScreens.settle(200)
            val dialog = profile.parentFragmentManager.findFragmentByTag("nickname") as DialogFragment
            dialog.requireView().findViewById<EditText>(R.id.et_suggestion).setText(to)
            dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
            AppScreens.settle(500)
        }
        // A name made only of spaces is refused, and the store's nickname stays as it was.
        rename("   ")
        assertEquals(nickName, member.nickName)
        rename("老林")
        AppScreens.waitUntil("the new nickname") { name.text == "老林" }
        assertEquals("老林", member.nickName)
        // The More page is fetched again through morePage because the profile change rebuilds it;
        // the view held in more would be the old page.
        AppScreens.waitUntil("the More tab's new nickname") { morePage(main)?.findViewById<TextView>(R.id.nickname_textView)?.text == "老林" }

        // The test plays the avatar flow by hand. The confirm button starts a picker for a result.
        // The test answers with a 300 by 200 PNG written to the cache directory. The fragment then
        // asks CropImageActivity to crop that file, and the crop's own result is fed back before
        // the preview dialog is confirmed.
        profile.requireView().findViewById<View>(R.id.exchange_linearLayout).performClick()
        AppScreens.dialog("更換大頭貼").positiveButton().performClick()
        AppScreens.settle(200)
        val activity = shadowOf(main.requireActivity())
        val picked = File(main.requireContext().cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the picker request with RESULT_OK and the written file's Uri as data.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        AppScreens.settle(200)
        val cropRequest = activity.nextStartedActivityForResult.intent
        assertEquals(CropImageActivity::class.java.name, cropRequest.component!!.className)
        val crop = AppScreens.start(CropImageActivity::class.java, cropRequest)
        // Forwards the code and intent that CropImageActivity set, unchanged, as the answer to the
        // crop request.
        activity.receiveResult(cropRequest, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        AppScreens.settle(300)
        val preview = profile.parentFragmentManager.findFragmentByTag("image_dialog") as DialogFragment
        preview.requireView().findViewById<View>(R.id.button_confirm).performClick()
        // Passes once the store's member holds an image, which shows the upload reached
        // StandInServer.
        AppScreens.waitUntil("the uploaded avatar") { member.image.isNotEmpty() }
    }

    @Test
    fun dynamicLinksOpenTheirTabOrArticle() {
        // The app opened from a dynamic link to the main screen's VIP tab.
        val link = Uri.parse("https://laochien.page.link/").buildUpon()
            .appendQueryParameter("link", "https://www.stockapp.example/open?type=main&tab=3").build()
        // The link's query parameter "link" carries type=main&tab=3. The route is set before
        // anyone signs in, and the test waits for it first, so the route must survive sign-in
        // until the main screen starts.
        AppScreens.start(LaunchActivity::class.java, Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), LaunchActivity::class.java))
        AppScreens.waitUntil("the link's route") { App.dynamicLinkRouter.value is DynamicLinkRouter.MainTab }
        AppScreens.signIn()
        val main = AppScreens.startMain()
        val bottomBar = main.requireView().findViewById<BottomBar>(R.id.bottomBar)
        // tab=3 in the link ends on bottom bar item 3.
        AppScreens.waitUntil("the VIP tab") { bottomBar.currentItem == 3 }

        // Links the club page, the marquee and the tutorial hand on the same way.
        fun follow(link: String) = App.dynamicLinkRouter.onNext(DynamicLinkRouter.fromDeepLinkUri(Uri.parse(link))!!)

        // type=club&tab=1 selects bottom bar item 2 and then position 1 of the club's category
        // tabs.
        follow("https://www.stockapp.example/open?type=club&tab=1")
        AppScreens.waitUntil("the club tab") { bottomBar.currentItem == 2 }
        val clubTabs = main.child<ClubMainFragment>()!!.requireView().findViewById<TabLayout>(R.id.tabLayout_forum_category)
        AppScreens.waitUntil("the VIP club page") { clubTabs.selectedTabPosition == 1 }

        // type=article with nid 5566 opens a web page whose address starts with the login prefix
        // and ends with a redirect parameter. That parameter holds the percent-encoded notes
        // address with nid=5566.
        follow("https://www.stockapp.example/open?type=article&nid=5566")
        val article = main.opened<WebViewFragment>().requireArguments().getString("url")!!
        assertTrue(article, article.startsWith("https://login.example/") &&
            article.endsWith("&redirect=https%3A%2F%2Fwww.stocknotes.example%2Fnotes%2Fonlynotecontent.aspx%3Fnid%3D5566"))
    }

    @Test
    fun aRedirectUrlOpensInsideTheApp() {
        AppScreens.signIn()
        val main = AppScreens.startMain()
        // A redirect URL opens exactly as given, with no login prefix, unlike the article link
        // above.
        App.redirectURLSubject.onNext("https://www.stockapp.example/event/2026")
        assertEquals("https://www.stockapp.example/event/2026", main.opened<WebViewFragment>().requireArguments().getString("url"))
    }
}
