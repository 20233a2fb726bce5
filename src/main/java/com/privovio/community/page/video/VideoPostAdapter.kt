/*
 * Video list adapter: each row inflates the video card layout, loads the thumbnail center-cropped,
 * sets the title and colours from VideoCardStyle, and passes a tapped VideoPost to the weakly held
 * IVideoPostView. Lists arrive through submitList. DiffUtil matches rows by id, then rebinds a
 * matched row when the posts are not equal.
 */
package com.privovio.community.page.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.privovio.community.R
import com.privovio.community.model.video.IVideoPostView
import com.privovio.community.style.video.VideoCardStyle
import com.privovio.community.variable.video.VideoPost
import java.lang.ref.WeakReference

/**
 * 影音列表：縮圖與標題
 */
class VideoPostAdapter(
    private val cardStyle: VideoCardStyle,
    private val glideRequestManager: RequestManager,
    private val currentFragment: WeakReference<IVideoPostView>
) : ListAdapter<VideoPost, VideoPostAdapter.VideoPostViewHolder>(DIFF_CALLBACK) {

    /**
     * The layout is inflated against the parent without attaching it, so its layout params fit the
     * RecyclerView, which adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VideoPostViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.community_layout_video_post, parent, false)
    )

    override fun onBindViewHolder(holder: VideoPostViewHolder, position: Int) {
        val post = getItem(position)
        holder.itemView.run {
            setBackgroundColor(ContextCompat.getColor(context, cardStyle.backgroundColor))
            // The thumbnail request goes through the shared request manager, which ties it to that
            // manager's lifecycle.
            glideRequestManager.load(post.thumbnailUrl).centerCrop()
                .into(findViewById<ImageView>(R.id.video_thumbnail_imageView))
            findViewById<TextView>(R.id.video_title_textView).run {
                text = post.title
                setTextColor(ContextCompat.getColor(context, cardStyle.titleTextColor))
            }
            // The click listener is set on each bind and captures the post for this position.
            setOnClickListener { currentFragment.get()?.clickToDetail(post) }
        }
    }

    class VideoPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VideoPost>() {
            // Matching by id lets a post that changed its fields update in place instead of being
            // removed and re-added.
            override fun areItemsTheSame(oldItem: VideoPost, newItem: VideoPost) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: VideoPost, newItem: VideoPost) = oldItem == newItem
        }
    }
}
