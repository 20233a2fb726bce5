/*
 * Shows a stock's large-trader trade data as a chart over a collapsible table, with toggles for
 * lot size and time period and a lock over the data for users who are not pro. Radio groups push
 * the chosen type and period into the view model, whose streams feed the adapter, the chart, the
 * title and a tag line. The table sheet opens and closes through the isBottomSheetCheck setter,
 * which the toggle button and vertical flings on the gesture view both drive; each change starts a
 * ValueAnimator whose listeners set the container's height and visibility. The stock code comes
 * from the parent fragment's StockDetailViewModel.
 */
package com.privovio.laochien.view.stocks.stockdetail.large_trader_trade

import android.animation.Animator
import android.annotation.SuppressLint
import android.graphics.RectF
import android.liqi.com.library.extension.addVerticalDivider
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.utils.billing.IAPHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.viewModel.LargeTraderTradeViewModel
import com.privovio.laochien.viewModel.StockDetailViewModel
import android.animation.ValueAnimator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_large_trader_trade.view.*
import kotlin.math.abs

class LargeTraderTradeFragment : TemplateFragment() {

    private lateinit var viewModel: LargeTraderTradeViewModel
    private lateinit var stockDetailViewModel: StockDetailViewModel
    /**
     * Created with the fragment; setViews attaches it to the list and the trade-data stream
     * refills it.
     */
    val adapter = LargeTraderTradeAdapter()

    /**
     * Kept so that a new open or close can cancel an animation still running before starting its
     * own.
     */
    private var bottomSheetAnimator: ValueAnimator? = null

    /**
     * Every assignment runs setBottomSheet, even one that repeats the current value, so callers
     * such as onFling check the state before setting it.
     */
    private var isBottomSheetCheck = false
        set(value) {
            field = value
            setBottomSheet(value)
        }

    private fun setBottomSheet(isShow: Boolean) {
        view?.let { view ->
            if (isShow) {
                view.switch_form.text = getString(R.string.hide_large_trader_data)
                view.switch_form.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_large_trader_table, 0)
                FlurryService.logEvent("IndividualStocks_InsiderBuyAndSell_MoreInfo")
            } else {
                view.switch_form.text = getString(R.string.show_large_trader_data)
                view.switch_form.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_large_trader_table, 0)
            }

            val topMarginRect = view.top_margin_view.calculeRectOnScreen()
            val bottomMarginRect = view.gl_bottom.calculeRectOnScreen()
            // Despite its name, duration is a pixel distance: the gap between the top of
            // top_margin_view and the top of gl_bottom, used as the table's full open height. No
            // setDuration is called, so the animation's length is the animator default.
            val duration = abs(topMarginRect.top - bottomMarginRect.top)
            // Opening animates the height from 1 up to that distance and closing runs the reverse.
            // For example, tops at 250 and 1050 give a range of 1 to 800.
            val animator = if (isShow) {
                ValueAnimator.ofInt(1, duration.toInt())
            } else {
                ValueAnimator.ofInt(duration.toInt(), 1)
            }
            animator.addUpdateListener(BottomSheetUpdateListener(view.form_container.layoutParams, view))
            animator.addListener(BottomSheetAnimatorListener(view, this, isShow))
            // Cancelling the old animator stops two update listeners from writing the same
            // layoutParams.height. onAnimationCancel is empty, so a cancelled close leaves the
            // visibility as it is.
            bottomSheetAnimator?.cancel()
            bottomSheetAnimator = animator
            animator.start()
        }
    }

    /**
     * Builds a rect from the view's screen position and its measured size. Location (0, 250) with
     * a measured size of 1080x40 gives RectF(0, 250, 1080, 290). Before the view is measured, the
     * width and height are 0.
     */
    fun View.calculeRectOnScreen(): RectF {

        val location = IntArray(2)
        getLocationOnScreen(location)
        return RectF(location[0].toFloat(), location[1].toFloat(),
            (location[0] + measuredWidth).toFloat(), (location[1] + measuredHeight).toFloat()
        )
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_large_trader_trade
    }

    override fun initOthers(view: View) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is built directly rather than through a provider, so it is not shared
        // with anything else. The stock view model is scoped to the parent fragment so that both
        // read the same currentStockCodeRelay.
        viewModel = LargeTraderTradeViewModel()
        stockDetailViewModel = ViewModelProvider(requireParentFragment()).get(StockDetailViewModel::class.java)
    }

    override fun setViews(view: View) {
        view.recyclerView.adapter = adapter
        view.recyclerView.layoutManager = LinearLayoutManager(context)
        view.recyclerView.setHasFixedSize(true)
        // The divider drawable is force-unwrapped, so the resource must exist.
        view.recyclerView.addVerticalDivider(
            requireContext(),
            ContextCompat.getDrawable(view.context, R.drawable.drawable_list_divider_282828)!!,
            1
        )
    }

    override fun setListeners(view: View) {
        view.view_lock.setOnClickListener(ViewLockClickListener)
        // Each choice sends the type to the view model's dataType stream and to the chart. It then
        // redraws the chart and logs an event.
        view.amount_radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.over1000_radioButton -> {
                    viewModel.dataType.onNext(Enums.LargeTraderTradeType.OVER_1000)
                    view.chart.setTradeType(Enums.LargeTraderTradeType.OVER_1000)
                }
                R.id.over400_radioButton -> {
                    viewModel.dataType.onNext(Enums.LargeTraderTradeType.OVER_400)
                    view.chart.setTradeType(Enums.LargeTraderTradeType.OVER_400)
                }
            }
            view.chart.invalidate()
            FlurryService.logEvent("IndividualStocks_InsiderBuyAndSell_Shareholding")
        }
        view.recyclerView.addOnScrollListener(RecyclerScrollListener())
        view.switch_form.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Toggling runs the setter, which swaps the button's label and arrow and animates
                // the sheet.
                isBottomSheetCheck = !isBottomSheetCheck
            }
        })

        val gestureDetector = GestureDetector(requireContext(),
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent, e2: MotionEvent,
                    velocityX: Float, velocityY: Float
                ): Boolean {
                    // dY is positive when the finger moved up. With 200 px as the threshold, e1.y
                    // = 900 and e2.y = 600 give dY = 300, which opens the sheet; a move of 300 px
                    // the other way closes it. Flings that would repeat the current state return
                    // early.
                    val dY = e1.y - e2.y
                    if (dY > 200) {
                        if (isBottomSheetCheck) return false
                        isBottomSheetCheck = true
                    }
                    if (dY < -200) {
                        if (!isBottomSheetCheck) return false
                        isBottomSheetCheck = false
                    }
                    // The fling is reported as unconsumed in every branch. GestureTouchListener
                    // ignores the result anyway.
                    return false
                }
            })

        view.gesture_view.isLongClickable = true
        view.gesture_view.setOnTouchListener(GestureTouchListener(gestureDetector, view))

        view.time_radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Changing the period goes through setTimePeriod rather than a subject, unlike the
                // lot-size choice.
                R.id.half_year -> viewModel.setTimePeriod(LargeTraderTradeViewModel.TimePeriod.HALF_YEAR)
                R.id.one_year -> viewModel.setTimePeriod(LargeTraderTradeViewModel.TimePeriod.ONE_YEAR)
            }
            FlurryService.logEvent("IndividualStocks_InsiderBuyAndSell_TimeSwitch")
        }
    }

    override fun bindData() {
        AuthIdentifyService.getInstance().relayIsPro
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Pro users see no lock. Everyone else gets the lock view over the data, and
                    // clicking it opens the subscription page.
                    view!!.view_lock.visibility = if (it) { View.GONE } else { View.VISIBLE }
                }.addTo(disposable)
        stockDetailViewModel.currentStockCodeRelay
                .subscribe {
                    // Every new stock code from the parent is forwarded so the view model reloads
                    // for that stock.
                    viewModel.updateStockID(it)
                }.addTo(disposable)

        viewModel.largeTraderDataByType
                .subscribe {
                    // The label comes from the radio button's current state, not from the emitted
                    // data. The same label is passed to the chart and to the title format.
                    val tradeType = if (view!!.over1000_radioButton.isChecked) {
                        "1000張"
                    } else {
                        "400張"
                    }
                    if (it.size > 1) {
                        // sortByDescending reorders the list in place, newest date first, before
                        // the adapter and the chart both receive that same list.
                        it.sortByDescending {
                            it.date
                        }
                    }

                    adapter.setData(it)
                    // Highlights are switched off before the new data is drawn.
                    view!!.chart.setAllHighLightEnable(false)
                    view!!.chart.setCharData(it, tradeType)
                    view!!.title_overLotConsolidationRatio.text = getString(R.string.title_overLotConsolidationRatio, tradeType)
                }.addTo(disposable)

        // Tied to the view lifecycle, so updates stop when the view is destroyed. A null tag hides
        // the line. Each tag type sets its own text, and the two continuing tags format weekAmount
        // into it.
        viewModel.tag.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                view!!.top_tag_textView.visibility = View.GONE
            } else if (it is LargeTraderTradeViewModel.Tag.WaterBreakOver) {
                view!!.top_tag_textView.text = getString(R.string.inside_trader_water_break_over)
                view!!.top_tag_textView.visibility = View.VISIBLE
            } else if (it is LargeTraderTradeViewModel.Tag.ContinueBuyOver) {
                view!!.top_tag_textView.text = String.format(getString(R.string.format_inside_trader_continue_over_buy), it.weekAmount)
                view!!.top_tag_textView.visibility = View.VISIBLE
            } else if (it is LargeTraderTradeViewModel.Tag.ContinueSellOver) {
                view!!.top_tag_textView.text = String.format(getString(R.string.format_inside_trader_continue_over_sell), it.weekAmount)
                view!!.top_tag_textView.visibility = View.VISIBLE
            }
            //展開狀況下根據標籤顯示/隱藏 重算表單高度
            if (isBottomSheetCheck) {
                // Posting waits until the layout reflects the tag's new visibility. The view or
                // the open state may have changed by the time the post runs, so both are checked
                // again.
                view!!.post {
                    if (view == null || !isBottomSheetCheck) return@post
                    val topMarginRect = view!!.top_tag_textView.calculeRectOnScreen()
                    val bottomMarginRect = view!!.gl_bottom.calculeRectOnScreen()
                    val duration = abs(topMarginRect.top - bottomMarginRect.top)
                    val isShowTopTag = view!!.top_tag_textView.visibility == View.VISIBLE
                    // When the tag is visible, its height is taken off the space. Tag top 300 and
                    // gl_bottom top 1100 with a 40 px tag give a height of 760; a hidden tag
                    // leaves 800.
                    var formHeight = if (isShowTopTag) duration - topMarginRect.height() else duration
                    val params = view!!.form_container.layoutParams
                    params.height = formHeight.toInt()
                    view!!.form_container.layoutParams = params
                }
            }
        })

        viewModel.isLoading.subscribe {
            // The spinner follows the loading flag for the life of the disposable.
            view!!.progress_bar.visibility = if (it) View.VISIBLE else View.GONE
        }.addTo(disposable)

    }

    companion object {
        /**
         * Takes no arguments, so the fragment depends only on the parent's view model for its
         * stock.
         */
        fun newInstance(): LargeTraderTradeFragment {
            return LargeTraderTradeFragment()
        }
    }
}

/**
 * Grows or shrinks the table container to the animated height.
 */
class BottomSheetUpdateListener(private val layoutParams: ViewGroup.LayoutParams, private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator is built with ofInt, so animatedValue is an Int. Assigning the same params
        // object back is what requests the relayout.
        layoutParams.height = animation.animatedValue as Int
        view.form_container.layoutParams = layoutParams
    }
}

/**
 * Shows the table before it opens and hides it once it has closed, while the fragment still holds
 * its view.
 */
class BottomSheetAnimatorListener(private val view: View, private val fragment: LargeTraderTradeFragment, private val isShow: Boolean) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        if (isShow && fragment.view != null) view.form_container.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        // INVISIBLE keeps the container's final 1 px height in the layout while hiding its
        // contents.
        if (!isShow && fragment.view != null) view.form_container.visibility = View.INVISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}

/**
 * The gesture view lies over the chart: it watches for flings and hands every touch on to the chart.
 */
class GestureTouchListener(private val gestureDetector: GestureDetector, private val view: View) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The detector sees every event but its result is discarded. The chart's own handling
        // decides whether the touch sequence is consumed.
        gestureDetector.onTouchEvent(event)
        return view.chart.onTouchEvent(event)
    }
}

class RecyclerScrollListener : RecyclerView.OnScrollListener()

/**
 * The lock over the data opens the subscription page.
 */
object ViewLockClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        IAPHelper.showSubscriptionPage()
    }
}
