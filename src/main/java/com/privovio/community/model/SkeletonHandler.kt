package com.privovio.community.model

import com.ethanhua.skeleton.SkeletonScreen

/**
 * Hides the loading skeleton the first time loading ends; later calls do nothing.
 */
class SkeletonHandler(private val skeletonScreen: SkeletonScreen) {

    private var isShowing = true

    fun hide() {
        if (!isShowing) return
        isShowing = false
        skeletonScreen.hide()
    }
}
