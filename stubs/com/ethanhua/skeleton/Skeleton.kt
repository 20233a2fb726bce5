// Stand-in for skeleton's Skeleton: entry point that binds a placeholder to a RecyclerView.
package com.ethanhua.skeleton

import androidx.recyclerview.widget.RecyclerView

object Skeleton {
    @JvmStatic
    fun bind(recyclerView: RecyclerView): RecyclerViewSkeletonScreen.Builder = RecyclerViewSkeletonScreen.Builder(recyclerView)
}
