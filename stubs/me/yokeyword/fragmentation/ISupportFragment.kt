// Stand-in for Fragmentation's ISupportFragment: the callbacks a navigable fragment answers.
package me.yokeyword.fragmentation

import android.os.Bundle

interface ISupportFragment {
    fun onBackPressedSupport(): Boolean
    fun onSupportVisible()
    fun onSupportInvisible()
    fun onLazyInitView(savedInstanceState: Bundle?)
    fun onEnterAnimationEnd(savedInstanceState: Bundle?)
    fun isSupportVisible(): Boolean
}
