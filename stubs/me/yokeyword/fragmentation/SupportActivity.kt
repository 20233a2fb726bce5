// Stand-in for Fragmentation's SupportActivity: root fragments and back presses on an AppCompatActivity.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class SupportActivity : AppCompatActivity() {

    val fragmentAnimator: FragmentAnimator by lazy { onCreateFragmentAnimator() }

    open fun onCreateFragmentAnimator(): FragmentAnimator = FragmentAnimator()

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        Transactions.loadRoot(supportFragmentManager, containerId, listOf(toFragment as androidx.fragment.app.Fragment), 0)
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
        Transactions.find(supportFragmentManager, fragmentClass)

    override fun onBackPressed() {
        if (!Transactions.dispatchBack(supportFragmentManager)) onBackPressedSupport()
    }

    /** Pops the last started fragment; with none left, closes the activity. */
    open fun onBackPressedSupport() {
        // The library's root takes a back stack entry, so it pops only above one; roots here take
        // none.
        if (supportFragmentManager.backStackEntryCount > 0) {
            Transactions.pop(supportFragmentManager)
        } else {
            ActivityCompat.finishAfterTransition(this)
        }
    }
}
