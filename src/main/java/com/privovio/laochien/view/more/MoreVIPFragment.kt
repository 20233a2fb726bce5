/*
 * Builds the settings page for pro members. It shows a version label, fills the avatar and
 * nickname from VIPMoreViewModel, and wires each row to a screen, web page, store page, share
 * sheet or customer-service link. Setup runs in onActivityCreated in a fixed order: the ViewModel
 * is created before bindData observes it, and every step needs the view that already exists at
 * that point. Each of the first seven rows logs an analytics event before acting. The policy rows
 * and the logo open pages without logging anything.
 */
package com.privovio.laochien.view.more

import android.content.Intent
import android.liqi.com.library.utility.CommonUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.privovio.laochien.R
import com.privovio.laochien.extension.openUrlInBrowser
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.GlideUtils
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.TutorialActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * VIP 的設定
 */
class MoreVIPFragment : BaseFragment() {
    /**
     * Assigned in onActivityCreated; bindData reads it, so the assignment has to come first.
     */
    private lateinit var viewModel: VIPMoreViewModel

    /**
     * Cleared in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance() = MoreVIPFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_more, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so it lives as long as this fragment does.
        viewModel = ViewModelProvider(this)[VIPMoreViewModel::class.java]

        initView()
        bindData()
        setListener()
    }

    private fun initView() {
        // format_version is filled with two fixed literals, so this label does not change at
        // runtime.
        requireView().findViewById<TextView>(R.id.tv_version).text = getString(
            R.string.format_version,
            "1.4.5",
            "20210609"
        )
    }

    private fun bindData() {
        // Observed with viewLifecycleOwner; each new profile reloads the avatar and replaces the
        // nickname.
        viewModel.liveDataUser.observe(viewLifecycleOwner) {
            GlideUtils.loadAvatar(
                requireContext(),
                requireView().findViewById(R.id.avatar_imageView),
                it.avatarPath
            )

            requireView().findViewById<TextView>(R.id.nickname_textView).text = it.nickname
        }
    }

    private fun setListener() {

        // 我的Profile
        requireView().findViewById<TextView>(R.id.my_profile_textView)
            .setOnClickListener {
                // The event is logged before navigating, so it is recorded even if navigation
                // fails.
                FlurryService.logEvent("More_MyInformation")
                startWithoutTabs(ProfileFragment.newInstance())
            }

        // 新手必知
        requireView().findViewById<TextView>(R.id.tutorial_textView)
            .setOnClickListener {
                FlurryService.logEvent("More_NewUserGuide")
                // Explicit intent built from the fragment's context to open TutorialActivity.
                startActivity(
                    Intent(
                        context,
                        TutorialActivity::class.java
                    )
                )
            }

        // LaoChienTV
        requireView().findViewById<TextView>(R.id.youtube_textView)
            .setOnClickListener {
                FlurryService.logEvent("More_Videos")
                CommonUtils.goWebSite(
                    requireContext(),
                    "https://www.youtube.com/playlist?list=PLexampleplaylist"
                )
            }

        // Facebook 社團
        requireView().findViewById<TextView>(R.id.fb_textView)
            .setOnClickListener {
                FlurryService.logEvent("More_LaochienFBClub")
                openUrlInBrowser("https://www.facebook.com/groups/example-group/")
            }

        // 到Google Play評價
        requireView().findViewById<TextView>(R.id.app_rank_textView)
            .setOnClickListener {
                FlurryService.logEvent("More_AppScore")
                // Points the store page at this app's own package name.
                CommonUtils.goTWGooglePlay(
                    requireContext(),
                    "com.privovio.laochien"
                )
            }

        // 分享給朋友
        requireView().findViewById<TextView>(R.id.share_textView)
            .setOnClickListener {
                FlurryService.logEvent("More_ShareWithFriend")
                // Shares the store listing link as plain text through the system share sheet.
                CommonUtils.shareTextByAndroid(
                    requireActivity(),
                    "https://play.google.com/store/apps/details?id=com.privovio.laochien&hl=zh_TW"
                )
            }

        // 客服中心
        requireView().findViewById<TextView>(R.id.custom_service_textView)
            .setOnClickListener {
                FlurryService.logEvent("More_CustomerService")
                // For a string without the "intent:" prefix, parseUri with URI_INTENT_SCHEME
                // yields an ACTION_VIEW intent on that link.
                startActivity(Intent.parseUri("https://lin.ee/example", Intent.URI_INTENT_SCHEME))
            }


        // This row and the ones after it open pages without logging any analytics event.
        requireView().findViewById<TextView>(R.id.tv_privacy_policy)
            .setOnClickListener {
                CommonUtils.goWebSite(
                    requireContext(),
                    "https://www.publisher.example/member/privacy.aspx"
                )
            }

        requireView().findViewById<TextView>(R.id.tv_service_policy)
            .setOnClickListener {
                CommonUtils.goWebSite(
                    requireContext(),
                    "https://www.publisher.example/member/tos.aspx"
                )
            }

        requireView().findViewById<TextView>(R.id.tv_copyright_policy)
            .setOnClickListener {
                CommonUtils.goWebSite(
                    requireContext(),
                    "https://www.publisher.example/member/cr.aspx"
                )
            }

        requireView().findViewById<ImageView>(R.id.imgv_logo).setOnClickListener {
            CommonUtils.goWebSite(
                requireContext(),
                "https://www.publisher.example/"
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed after super, once the view is torn down.
        disposables.clear()
    }

}
