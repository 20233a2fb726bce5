/*
 * Lists LaochienPainMedia items with VideoViewHolder, giving the first row the LargeContent layout
 * and every other row the Normal one. Tapped items are emitted on clickEvent. A tap also marks the
 * item as clicked, so later binds of Normal rows show it dimmed.
 */
package com.privovio.laochien.view.media.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.model.LaochienPainMedia
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.view.media.adapter.VideoViewHolder.ViewType
import io.reactivex.subjects.PublishSubject

class PaidMediaAdapter(
    var data: List<LaochienPainMedia>
) : RecyclerView.Adapter<VideoViewHolder>() {
    val clickEvent = PublishSubject.create<LaochienPainMedia>()

    /**
     * viewType is the ordinal returned by getItemViewType, mapped back to the enum here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder =
        if (viewType == VideoViewHolder.ViewType.LargeContent.ordinal) {
            VideoViewHolder(
                ViewType.LargeContent, parent
            )
        } else {
            VideoViewHolder(
                ViewType.Normal, parent
            )
        }


    override fun getItemViewType(position: Int): Int =
        if (position == 0) {
            ViewType.LargeContent.ordinal
        } else {
            ViewType.Normal.ordinal
        }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.setVideoView(data[position])
        holder.itemView.setOnClickListener {
            // position is the value captured when the row was bound, and the item is emitted
            // before isClicked is set.
            clickEvent.onNext(data[position])

            data[position].isClicked = true
            // Row 0 uses the LargeContent layout, whose binding never reads isClicked, so only the
            // other rows are dimmed here.
            if (position != 0) {
                holder.itemView.findViewById<TextView>(R.id.tv_title)
                    .setTextColor(getResColor(R.color.gray_9f9f9f))
                holder.itemView.findViewById<View>(R.id.video_mask).visibility = View.VISIBLE
            }
        }
    }

}
