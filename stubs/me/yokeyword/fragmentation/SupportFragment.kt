// Stand-in for Fragmentation's SupportFragment: stack navigation and visibility callbacks on an AndroidX Fragment.
package me.yokeyword.fragmentation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class SupportFragment : Fragment(), ISupportFragment {

    protected lateinit var _mActivity: FragmentActivity

    private var savedState: Bundle? = null
    private var resumed = false
    private var supportVisible = false
    private var lazyInitDone = false
    private var enterAnimating = false
    private var enterAnimationEndDone = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without an enter animation the end is reported once the transaction that added this
        // fragment has finished.
        view?.post { if (!enterAnimating) dispatchEnterAnimationEnd() }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (!enter || nextAnim == 0 || enterAnimationEndDone || enterAnimating) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }
        enterAnimating = true
        return AnimationUtils.loadAnimation(requireContext(), nextAnim).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    enterAnimating = false
                    dispatchEnterAnimationEnd()
                }
            })
        }
    }

    private fun dispatchEnterAnimationEnd() {
        if (enterAnimationEndDone || view == null) return
        enterAnimationEndDone = true
        onEnterAnimationEnd(savedState)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        updateSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        updateSupportVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateSupportVisible()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateSupportVisible()
    }

    /** Visible while resumed, shown, the pager's current page and inside a visible parent. */
    @Suppress("DEPRECATION")
    private fun updateSupportVisible() {
        val parent = parentFragment
        val visible = resumed && !isHidden && userVisibleHint &&
            (parent == null || (parent as? ISupportFragment)?.isSupportVisible() ?: parent.isVisible)
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true
                onLazyInitView(savedState)
            }
            onSupportVisible()
        } else {
            onSupportInvisible()
        }
        if (isAdded) {
            childFragmentManager.fragments.forEach { (it as? SupportFragment)?.updateSupportVisible() }
        }
    }

    override fun isSupportVisible(): Boolean = supportVisible

    override fun onSupportVisible() {}

    override fun onSupportInvisible() {}

    override fun onLazyInitView(savedInstanceState: Bundle?) {}

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {}

    /** False hands the back press on: to the parent, then to the activity. */
    override fun onBackPressedSupport(): Boolean = false

    /** Opens [toFragment] in this fragment's container, above the fragment shown there. */
    fun start(toFragment: ISupportFragment) {
        val animator = (activity as? SupportActivity)?.fragmentAnimator ?: FragmentAnimator()
        Transactions.start(parentFragmentManager, id, toFragment as Fragment, animator)
    }

    /** Closes the fragment most recently started in this fragment's manager. */
    fun pop() {
        Transactions.pop(parentFragmentManager)
    }

    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment?) {
        Transactions.loadRoot(childFragmentManager, containerId, toFragments.map { it as Fragment }, showPosition)
    }

    fun showHideFragment(showFragment: ISupportFragment?, hideFragment: ISupportFragment? = null) {
        // With no fragment to hide, only the shown fragments in the same container are hidden
        // here; the library hides every other fragment of the manager.
        Transactions.showHide(childFragmentManager, showFragment as Fragment, hideFragment as Fragment?)
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
        Transactions.find(parentFragmentManager, fragmentClass)

    fun <T : ISupportFragment> findChildFragment(fragmentClass: Class<T>): T? =
        Transactions.find(childFragmentManager, fragmentClass)

    protected fun hideSoftInput() {
        val activity = activity ?: return
        val focus: View = activity.currentFocus ?: view ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
