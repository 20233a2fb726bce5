/*
 * Describes each tab of the community main screen as a sealed set of page types. Each type
 * supplies its fragment, analytics tab, title, tag and optional arguments. Forum, Writing and
 * Video are data classes that carry styles, so two instances with equal settings compare equal.
 * Photo, LiveStream and Course are singletons. Every property is a getter, so each read of
 * fragment creates a new fragment and each read of argument builds a new Bundle. Callers that need
 * the same instance must keep the returned reference.
 */
package com.privovio.community.page.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.privovio.community.flurry.Tab
import com.privovio.community.page.course.CourseFragment
import com.privovio.community.page.forum.ForumFragment
import com.privovio.community.page.livestream.LiveStreamFragment
import com.privovio.community.page.photo.PhotoFragment
import com.privovio.community.page.video.VideoFragment
import com.privovio.community.page.writing.WritingFragment
import com.privovio.community.style.forum.CommunityForumStyle
import com.privovio.community.style.newpost.CommunityNewPostStyle
import com.privovio.community.style.video.CommunityVideoStyle
import com.privovio.community.style.writing.CommunityWritingStyle
import com.privovio.community.variable.ForumPageSelect

sealed class Page {
    /**
     * 此頁面屬於哪個頁籤
     */
    abstract val flurryParam: Tab.Page

    /**
     * 此頁面的 Fragment
     */
    abstract val fragment: Fragment

    /**
     * Each subtype returns its own companion constant, so the six page types have six distinct tag
     * strings.
     */
    abstract val tag: String

    /**
     * 此頁面標題
     */
    abstract val name: String

    /**
     * 此頁面使用的參數
     */
    abstract val argument: Bundle?

    /**
     * 討論頁面
     *
     * @see fragment
     */
    data class Forum(
        private val isShowAnnouncement: Boolean,
        private val isShowPromotions: Boolean,
        private val forumStyle: CommunityForumStyle,
        private val newPostStyle: CommunityNewPostStyle
    ) : Page() {
        // Builds a ForumPageSelect from the two flags and passes it with both styles to the
        // factory. A new ForumFragment is created on every read.
        override val fragment: Fragment
            get() = ForumFragment.newInstance(
                pageSelect =
                ForumPageSelect(
                    isShowAnnouncement,
                    isShowPromotions
                ),
                forumStyle,
                newPostStyle
            )
        // Built by ForumFragment.getArguments from the same two flags used for the fragment. Forum
        // is the only page whose argument is not null.
        override val argument: Bundle?
            get() = ForumFragment.getArguments(
                isShowAnnouncement,
                isShowPromotions
            )
        override val flurryParam: Tab.Page
            get() = Tab.Page.FORUM
        // The type is inferred as String from the getter, matching the abstract declaration.
        override val name
            get() = "討論"
        override val tag: String
            get() = FORUM
    }

    /***
     * 相片頁面
     * @see fragment
     */
    object Photo : Page() {
        /**
         * Photo is an object, so its tag, name and analytics tab are fixed, and only the fragment
         * is recreated on each read.
         */
        override val fragment: Fragment
            get() = PhotoFragment.newInstance()
        override val flurryParam: Tab.Page
            get() = Tab.Page.PHOTO
        override val argument: Bundle?
            get() = null
        override val name: String
            get() = "相片"
        override val tag: String
            get() = PHOTO
    }

    /**
     * 文章頁面
     * @see fragment
     *
     * @property style 文章列表的 style
     */
    data class Writing(private val style: CommunityWritingStyle) : Page() {
        /**
         * The style given to this page is forwarded unchanged to every WritingFragment it creates.
         */
        override val fragment: Fragment
            get() = WritingFragment.newInstance(style)
        override val flurryParam: Tab.Page
            get() = Tab.Page.ARTICLE
        override val argument: Bundle?
            get() = null
        override val name: String
            get() = "文章"
        override val tag: String
            get() = WRITING
    }

    /**
     * 影音頁面
     * @see fragment
     *
     * @param style 影音 style
     */
    data class Video(private val style: CommunityVideoStyle) : Page() {
        /**
         * Each read builds a fresh VideoFragment with the stored style.
         */
        override val fragment: Fragment
            get() = VideoFragment.newInstance(style)
        override val argument: Bundle?
            get() = null
        override val name: String
            get() = "影音"
        override val flurryParam: Tab.Page
            get() = Tab.Page.MEDIA
        override val tag: String
            get() = VIDEO
    }

    /**
     * 直播頁面
     */
    object LiveStream : Page() {
        /**
         * Takes no configuration, so every LiveStream fragment is created identically.
         */
        override val fragment: Fragment
            get() = LiveStreamFragment.newInstance()
        override val flurryParam: Tab.Page
            get() = Tab.Page.STREAMING
        override val argument: Bundle?
            get() = null
        override val name: String
            get() = "直播"

        override val tag: String
            get() = LIVE_STREAM
    }

    /**
     * The Course page pairs the COURSE analytics tab with the SCHOOL tag constant.
     */
    object Course : Page() {
        override val fragment: Fragment
            get() = CourseFragment.newInstance()
        override val flurryParam: Tab.Page
            get() = Tab.Page.COURSE
        override val argument: Bundle?
            get() = null
        override val name: String
            get() = "學院"
        override val tag: String
            get() = SCHOOL
    }

    /**
     * Tag strings shared by the page types; each is returned by exactly one subtype.
     */
    companion object {
        const val FORUM = "Forum"
        const val WRITING = "Writing"
        const val VIDEO = "Video"
        const val PHOTO = "Photo"
        const val LIVE_STREAM = "LiveStream"
        /**
         * SCHOOL holds "Course", so the Course page's tag matches the object's name rather than
         * the constant's name.
         */
        const val SCHOOL = "Course"
    }
}
