// Stand-in for skeleton's RecyclerViewSkeletonScreen: placeholder rows with a pulsing shimmer in place of the real adapter.
package com.ethanhua.skeleton

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewSkeletonScreen private constructor(private val builder: Builder) : SkeletonScreen {

    private val recyclerView = builder.recyclerView

    override fun show() {
        recyclerView.adapter = SkeletonAdapter(builder)
        if (builder.frozen) recyclerView.suppressLayout(true)
    }

    override fun hide() {
        recyclerView.suppressLayout(false)
        recyclerView.adapter = builder.actualAdapter
    }

    class Builder internal constructor(internal val recyclerView: RecyclerView) {
        internal var actualAdapter: RecyclerView.Adapter<*>? = null
        internal var shimmer = true
        internal var colorRes = 0
        internal var angle = 20
        internal var frozen = true
        internal var duration = 1000
        internal var count = 10
        internal var layoutRes = 0

        fun adapter(adapter: RecyclerView.Adapter<*>?) = apply { actualAdapter = adapter }

        fun shimmer(shimmer: Boolean) = apply { this.shimmer = shimmer }

        /** A colour resource for the shimmer's highlight. */
        fun color(colorRes: Int) = apply { this.colorRes = colorRes }

        fun angle(angle: Int) = apply { this.angle = angle }

        /** Whether the list stops laying out while the placeholder shows. */
        fun frozen(frozen: Boolean) = apply { this.frozen = frozen }

        fun duration(duration: Int) = apply { this.duration = duration }

        fun count(count: Int) = apply { this.count = count }

        fun load(layoutRes: Int) = apply { this.layoutRes = layoutRes }

        fun show(): RecyclerViewSkeletonScreen = RecyclerViewSkeletonScreen(this).also { it.show() }
    }

    private class SkeletonAdapter(private val builder: Builder) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = builder.count

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // A layout must be set with load; with none this inflate fails, while the library
            // falls back to its own default skeleton row.
            val row = LayoutInflater.from(parent.context).inflate(builder.layoutRes, parent, false)
            if (!builder.shimmer) return object : RecyclerView.ViewHolder(row) {}
            val frame = FrameLayout(parent.context).apply { layoutParams = row.layoutParams }
            frame.addView(row, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // With no colour set the highlight is white here; the library falls back to its own
            // shimmer colour resource.
            val highlight = if (builder.colorRes != 0) ContextCompat.getColor(parent.context, builder.colorRes) else Color.WHITE
            val shine = View(parent.context).apply {
                background = GradientDrawable(orientation(builder.angle), intArrayOf(Color.TRANSPARENT, highlight, Color.TRANSPARENT))
                alpha = 0f
            }
            frame.addView(shine, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return object : RecyclerView.ViewHolder(frame) {}.also {
                // The shine only fades in and out in place, and the angle only picks one of eight
                // gradient directions; the library's shimmer sweeps a highlight across the row at
                // the given angle.
                val pulse = ObjectAnimator.ofFloat(shine, View.ALPHA, 0f, 1f, 0f).apply {
                    duration = builder.duration.toLong()
                    repeatCount = ValueAnimator.INFINITE
                }
                frame.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) = pulse.start()
                    override fun onViewDetachedFromWindow(v: View) = pulse.cancel()
                })
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        /** The gradient direction nearest to the shimmer angle, in steps of 45 degrees. */
        private fun orientation(angle: Int): GradientDrawable.Orientation {
            val orientations = arrayOf(
                GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR,
                GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL,
                GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL,
                GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR
            )
            return orientations[Math.floorMod(Math.round(angle / 45f), 8)]
        }
    }
}
