/*
 * Shows the community module's main screen inside this fragment's fl_root container, set up from
 * the current user's session. Once the view exists, the fragment subscribes to the user stream.
 * Each profile it emits rebuilds a CommunityUseParam from UserService fields and replaces the
 * child fragment, so a change in pro status redraws the community screen. The subscription is held
 * in a CompositeDisposable that is cleared when the view is destroyed.
 */
package com.privovio.laochien.view.vip

import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privovio.community.page.main.CommunityMainFragment
import com.privovio.community.style.main.CommunityMainStyle
import com.privovio.community.style.newpost.CommunityNewPostStyle
import com.privovio.community.style.video.CommunityVideoStyle
import com.privovio.community.style.writing.CommunityWritingStyle
import com.privovio.community.variable.CommunityTabSelect
import com.privovio.community.variable.CommunityUseParam
import com.privovio.community.variable.ForumPageSelect
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.view.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class VIPFragment : BaseFragment() {
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_v_i_p,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribing here rather than in onCreate ensures fl_root exists before any replace runs.
        // Errors are only logged, and in Rx an error ends the subscription, so later profile
        // changes are no longer seen.
        UserService.instance.userSubject.subscribe(
            { userProfile -> createCommunityMainFragment(userProfile.authState.isPro()) },
            { e -> Timber.e(e) }
        ).addTo(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the container usable, so a recreated view can add its new
        // subscription to it.
        disposable.clear()
    }

    private fun createCommunityMainFragment(isPaid:Boolean) {
        // Missing session values fall back to empty strings and member id 0 instead of stopping
        // the screen from loading.
        val guid = UserService.instance.guid ?: ""
        val authToken = UserService.instance.authToken ?: ""
        val memberId = UserService.instance.memberPK?.toLong() ?: 0L
        // The profile is read again from the subject's current value, not taken from the emitted
        // one. A null value gives an empty avatar and nickname.
        val userProfile = UserService.instance.userSubject.value
        val avatarPath = userProfile?.avatarPath ?: ""
        val nickname = userProfile?.nickname ?: ""
        val author = Author(memberId, avatarPath, nickname, Author.UserRanking.Normal)
        // Style objects are built but not handed to the community module
        CommunityNewPostStyle()
        CommunityWritingStyle()
        CommunityVideoStyle()
        val param = CommunityUseParam(
            appId = 30,
            guid = guid,
            authToken = authToken,
            author = author,
            communityId = Constant.communityId,
            providerAuthority = "com.privovio.laochien.fileprovider",
            course = "",
            tabSelect = CommunityTabSelect(),
            forumPageSelect = ForumPageSelect(),
            notesTags = Constant.notesTags,
            isProUser = isPaid,
            mainStyle = CommunityMainStyle(mainImage = R.drawable.vip_main_image)
        )
        // replace removes whatever fragment is already in fl_root, so repeated emissions swap the
        // community screen instead of stacking copies. commitAllowingStateLoss lets this run even
        // after state has been saved, but the change may then be lost on restore.
        val childFragmentManager = childFragmentManager
        // Begin a transaction
        val transaction = childFragmentManager.beginTransaction()
            .replace(
                R.id.fl_root,
                CommunityMainFragment.newInstance(param),
                "CommunityMainFragment"
            )

        // commit transaction
        transaction.commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(): VIPFragment {
            return VIPFragment()
        }
    }
}
