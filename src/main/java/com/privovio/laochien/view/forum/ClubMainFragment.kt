/*
 * A fragment that shows the "all" and VIP club feeds as two ViewPager pages, bound to a tab
 * layout. onLazyInitView builds the pager, draws a rounded VIP cover, wires the listeners and
 * subscribes to App.dynamicLinkRouter, which can switch to a requested tab. Choosing the second
 * tab shows a purchase panel to users whose auth state is not pro, and the purchase button opens
 * the subscription page. The router subscription is kept in disposables and cleared in
 * onDestroyView.
 */
package com.privovio.laochien.view.forum

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.privovio.laochien.App
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.model.DynamicLinkRouter
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.SupportFragmentPagerAdapter
import com.privovio.laochien.utils.billing.IAPHelper
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.club.ClubFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

open class ClubMainFragment : BaseFragment() {

    companion object {
        fun newInstance(): ClubMainFragment {
            return ClubMainFragment()
        }
    }

    /**
     * clear() rather than dispose() is used in onDestroyView, so the same container can accept a
     * new subscription if the view is created again.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_club_main, container, false)
    }

    /**
     * Every step here calls requireView, so this must run only after onCreateView has returned the
     * inflated layout.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        SupportFragmentPagerAdapter(childFragmentManager).apply {
            // List order sets the tab indices: 0 is all, 1 is VIP. The tab listeners and the deep
            // link's tab index both depend on this order, and customTitle must follow it.
            fragmentGroup =
                listOf(
                    ClubFragment.newInstance(Constant.COMMUNITY_ID_ALL),
                    ClubFragment.newInstance(Constant.COMMUNITY_ID_VIP)//IAP
                )
            customTitle = listOf(getString(R.string.all_articles), getString(R.string.vip_articles))
        }.let {
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter = it
            // Creates one tab per adapter page and keeps tab selection and paging in sync.
            requireView().findViewById<TabLayout>(R.id.tabLayout_forum_category).setupWithViewPager(
                requireView().findViewById<ViewPager>(R.id.viewPager)
            )
        }

        setView()
        setListener()

        App.dynamicLinkRouter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only Club events are handled. After the tab is selected, EMPTY is pushed so that
                // the same link is not applied again. getTabAt returns null for an out-of-range
                // index, and then nothing is selected.
                if (it is DynamicLinkRouter.Club) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout_forum_category).getTabAt(it.tab)?.select()
                    App.dynamicLinkRouter.onNext(DynamicLinkRouter.EMPTY)
                }
            }.addTo(disposables)
    }

    private fun setView() {
        requireView().findViewById<ImageView>(R.id.iap_imageView).apply {
            // The new bitmap matches the cover's size and config. The shader paints the cover only
            // inside the rounded rectangle, so nothing is drawn past the corners. The 50 radii are
            // bitmap pixels, so the visible rounding depends on the image's resolution and
            // scaling.
            val imageSize = resources.getDrawable(R.drawable.vip_club_cover) as BitmapDrawable
            val imageBit = imageSize.bitmap
            val bm = Bitmap.createBitmap(imageBit.width, imageBit.height, imageBit.config)
            val paint = Paint()
            val rect = Rect(0, 0, imageBit.width, imageBit.height)

            Canvas(bm).apply {
                paint.apply {
                    this.isAntiAlias = true
                    shader = BitmapShader(imageBit, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                }
                drawRoundRect(RectF(rect), 50F, 50F, paint)
            }
            this.setImageBitmap(bm)
        }

    }

    private fun setListener() {
        requireView().findViewById<ImageButton>(R.id.custom_service_Button).setOnClickListener {
            FlurryService.logEvent("Club_CustomerService")
            startActivity(Intent.parseUri("https://lin.ee/example", Intent.URI_INTENT_SCHEME))
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout_forum_category).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls through to the else branch and hides the panel. On the VIP tab
                // a pro user never sees the panel shown.
                if (tab?.position == 1) {
                    if (!UserService.instance.authState.isPro()) {
                        requireView().findViewById<LinearLayout>(R.id.purchase_ConstraintLayout).visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.purchase_ConstraintLayout).visibility = View.GONE
                }
            }
        })
        // The analytics listener is attached after one second, so selections in that first second
        // are not logged. That includes the initial selection and one made by a deep link. view?.
        // skips the call if the view is gone by then.
        Handler().postDelayed({
            view?.findViewById<TabLayout>(R.id.tabLayout_forum_category)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    when (tab?.position) {
                        0 -> FlurryService.logEvent("Club_FanClub")
                        1 -> FlurryService.logEvent("Club_VipClub")
                    }
                }
            })
        }, 1_000)


        // Logs the event before opening the subscription page, so the event is recorded even if
        // the page fails to open.
        requireView().findViewById<MaterialButton>(R.id.purchase_button).setOnClickListener {
            FlurryService.logEvent("Club_VIPPage")
            IAPHelper.showSubscriptionPage()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}
