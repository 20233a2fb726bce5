package com.privovio.community

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.di.CommunityHelper
import com.privovio.community.page.forum.ForumFragment
import com.privovio.community.page.main.CommunityMainFragment
import com.privovio.community.page.writing.WritingFragment
import com.privovio.community.style.main.CommunityMainStyle
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.CommunityUseParam
import com.privovio.community.variable.forum.post.head.Author
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityMainFragmentTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun mainFragmentOpensItsTabs() {
        val application = RuntimeEnvironment.getApplication()
        startKoin { androidContext(application) }
        CommunityHelper.init(application)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val param = CommunityUseParam(
            appId = 30,
            guid = "guid",
            authToken = "token",
            author = Author(7L, null, "Tester"),
            communityId = 123L,
            providerAuthority = "com.privovio.laochien.fileprovider",
            course = "https://course.example/",
            notesTags = listOf("1", "2"),
            isProUser = true,
            mainStyle = CommunityMainStyle()
        )
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CommunityMainFragment.newInstance(param), "main")
            .commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val main = activity.supportFragmentManager.findFragmentByTag("main")!!
        val tabs = main.requireView().findViewById<TabLayout>(R.id.community_main_tabLayout)!!
        assertEquals(
            listOf("討論", "相片", "文章", "影音", "直播", "學院"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        )
        assertTrue(main.childFragmentManager.fragments.any { it is ForumFragment })

        tabs.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.childFragmentManager.fragments.any { it is WritingFragment })

        val preferences = GlobalContext.get().get<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME)
        assertEquals(123L, preferences.communityChannelId)
        assertEquals(listOf("1", "2"), preferences.notesTags)
        assertTrue(preferences.isProUser)
    }
}
