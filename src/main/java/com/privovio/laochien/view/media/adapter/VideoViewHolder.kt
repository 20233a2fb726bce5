/*
 * Builds and binds one media row in either of two layouts. The ViewType passed to the constructor
 * picks the layout inflated for the super constructor, and later picks the branch setVideoView
 * follows. The view ids each branch looks up must therefore exist in that layout. setVideoView
 * converts the release time and fills the thumbnail, title, view count and date. Only the Normal
 * branch applies the clicked look from isClicked.
 */
package com.privovio.laochien.view.media.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.liqi.com.library.extension.formatString
import android.liqi.com.library.extension.thousandFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.model.LaochienPainMedia
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.getResString
import com.privovio.laochien.utils.GlideUtils
import java.util.Date
import java.util.Locale

class VideoViewHolder(
    val viewType: ViewType,
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    when (viewType) {
        ViewType.Normal ->
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.row_video,
                    parent,
                    false
                )
        ViewType.LargeContent ->
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.row_living_room,
                    parent,
                    false
                )
    }
) {

    enum class ViewType { Normal, LargeContent }

    @SuppressLint("SetTextI18n")
    fun setVideoView(video: LaochienPainMedia) {
        // releaseTimeMills is multiplied by 1000 as though it held seconds, so a value of 60
        // becomes 60000 milliseconds, one minute past the epoch.
        val releaseDateInt = video.media.releaseTimeMills * 1000
        val releaseDate = Date(releaseDateInt)
        // Only the last character of the Taiwan-locale weekday name goes into the date text, so a
        // name ending in 五 gives MM/dd(五)HH:mm.
        val releaseDateFormatString = releaseDate.formatString("E", Locale.TAIWAN)
        val releaseDateLastChar = releaseDateFormatString.last()

        when (viewType) {
            ViewType.Normal -> {
                GlideUtils.loadPicture(
                    context = itemView.context,
                    imageView = itemView.findViewById(R.id.imageView_video),
                    url = video.media.thumbnailUrl
                )
                itemView.findViewById<TextView>(R.id.tv_title).text = video.media.title
                // The result of getResString is force-unwrapped, so a null string throws here. Its
                // format placeholder receives the thousand-separated count.
                itemView.findViewById<TextView>(R.id.tv_viewCount).text =
                    getResString(R.string.view_count_text)!!
                        .format(String.thousandFormat(video.media.viewCount))
                itemView.findViewById<TextView>(R.id.tv_dateTime)
                    .apply {
                        text = releaseDate.formatString(
                            "MM/dd($releaseDateLastChar)HH:mm"
                        )
                    }
                // Both branches reset the title colour and the mask because recycled rows keep the
                // previous item's state.
                if (video.isClicked) {
                    itemView.findViewById<TextView>(R.id.tv_title)
                        .setTextColor(getResColor(R.color.gray_9f9f9f))
                    itemView.findViewById<View>(R.id.video_mask).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_title)
                        .setTextColor(Color.WHITE)
                    itemView.findViewById<View>(R.id.video_mask).visibility = View.GONE
                }
            }
            // This branch sets no clicked state, which is why PaidMediaAdapter does not dim row 0.
            ViewType.LargeContent -> {
                GlideUtils.loadPicture(
                    context = itemView.context,
                    imageView = itemView.findViewById(R.id.imageView_livingRoom),
                    url = video.media.thumbnailUrl
                )
                itemView.findViewById<TextView>(R.id.textView_roomTitle)
                    .text = video.media.title
                itemView.findViewById<TextView>(R.id.textView_roomViewCount)
                    .text =
                    getResString(R.string.view_count_text)!!
                        .format(String.thousandFormat(video.media.viewCount))
                itemView.findViewById<TextView>(R.id.textView_livingDate)
                    .text = releaseDate
                    .formatString("MM/dd($releaseDateLastChar)HH:mm")

            }
        }
    }
}
