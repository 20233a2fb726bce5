// Stand-in for Fragmentation's transaction delegate: puts, shows, hides and pops fragments through AndroidX's FragmentManager.
package me.yokeyword.fragmentation

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import me.yokeyword.fragmentation.anim.FragmentAnimator

internal object Transactions {

    private fun log(message: String) {
        if (Fragmentation.installed?.debug == true) Log.d("Fragmentation", message)
    }

    fun loadRoot(fm: FragmentManager, containerId: Int, fragments: List<Fragment>, showPosition: Int) {
        log("loadRoot ${fragments.map { it.javaClass.simpleName }} show $showPosition")
        val transaction = fm.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            transaction.add(containerId, fragment, fragment.javaClass.name)
            if (index != showPosition) transaction.hide(fragment)
        }
        transaction.commitAllowingStateLoss()
    }

    /** Puts [to] on top of the container's shown fragment, which is hidden until [to] is popped. */
    fun start(fm: FragmentManager, containerId: Int, to: Fragment, animator: FragmentAnimator) {
        log("start ${to.javaClass.simpleName}")
        val transaction = fm.beginTransaction()
            .setCustomAnimations(animator.enter, animator.exit, animator.popEnter, animator.popExit)
        top(fm, containerId)?.let { transaction.hide(it) }
        transaction.add(containerId, to, to.javaClass.name)
            .addToBackStack(to.javaClass.name)
            .commitAllowingStateLoss()
    }

    fun pop(fm: FragmentManager) {
        log("pop")
        if (fm.backStackEntryCount > 0 && !fm.isStateSaved) fm.popBackStack()
    }

    /** Shows [show]; hides [hide], or with none every other fragment of the same container. */
    fun showHide(fm: FragmentManager, show: Fragment, hide: Fragment?) {
        log("showHide ${show.javaClass.simpleName}")
        val transaction = fm.beginTransaction().show(show)
        if (hide == null) {
            fm.fragments.filter { it !== show && it.id == show.id && !it.isHidden }.forEach { transaction.hide(it) }
        } else if (hide !== show) {
            transaction.hide(hide)
        }
        transaction.commitAllowingStateLoss()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> find(fm: FragmentManager, fragmentClass: Class<T>): T? =
        fm.fragments.firstOrNull { it.javaClass == fragmentClass } as T?

    /** The last added fragment of the container that is shown. */
    private fun top(fm: FragmentManager, containerId: Int): Fragment? =
        fm.fragments.lastOrNull { it.id == containerId && it.isAdded && !it.isHidden }

    /** Asks the shown fragment on top, its own top child first, to take the back press. */
    @Suppress("DEPRECATION")
    fun dispatchBack(fm: FragmentManager): Boolean {
        val top = fm.fragments.lastOrNull {
            it is SupportFragment && it.isAdded && !it.isHidden && it.userVisibleHint
        } as SupportFragment? ?: return false
        return dispatchBack(top.childFragmentManager) || top.onBackPressedSupport()
    }
}
