// Stand-in for skeleton's SkeletonScreen: a placeholder shown while content loads.
package com.ethanhua.skeleton

interface SkeletonScreen {
    fun show()
    fun hide()
}
