/*
 * Extends the text card with a photo grid chosen by how many images the post has. The text card is
 * bound first. Then every image layout is hidden, and only the one that matches the count is
 * shown, so a recycled holder loses the layout of its previous post. Each picture is loaded
 * center-cropped with the shared Glide request manager. When tapped, it hands its URL and view to
 * the listener.
 */
package com.privovio.community.page.forum.postviewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.privovio.community.R
import com.privovio.community.model.forum.IForumPostView
import com.privovio.community.style.forum.post.ForumPostCardStyle
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.forum.post.ForumPost
import java.lang.ref.WeakReference

/**
 * 圖片貼文：一張、兩張，或三張以上（第三張上標示還有幾張）
 */
class ForumPostImagesViewHolder(
    itemView: View,
    style: ForumPostCardStyle,
    recycledViewPool: RecyclerView.RecycledViewPool,
    requestManager: RequestManager,
    contentWidth: Int,
    iForumPostView: WeakReference<IForumPostView>,
    iFormatTime: TimeFormat
) : ForumPostTextViewHolder(itemView, style, recycledViewPool, requestManager, contentWidth, iForumPostView, iFormatTime) {

    override fun onBind(post: ForumPost) {
        super.onBind(post)
        // The thumbnail URL is preferred. The full image URL is used when there is no thumbnail.
        val urls = post.message.images.orEmpty().map { it.thumbnailImageUrl ?: it.imageUrl }
        val single = itemView.findViewById<ImageView>(R.id.content_single_imageView)
        val two = itemView.findViewById<Group>(R.id.community_two_images_group)
        val threeMore = itemView.findViewById<Group>(R.id.community_three_more_images_group)
        val filter = itemView.findViewById<View>(R.id.threeMore_images_filter_view)
        val moreText = itemView.findViewById<TextView>(R.id.threeMore_images_textView)
        // All layouts are hidden first because the holder is reused. Without this, a three-image
        // layout could remain over a one-image post.
        single.hide()
        two.hide()
        threeMore.hide()
        filter.hide()
        moreText.hide()
        when (urls.size) {
            0 -> Unit
            1 -> {
                single.show()
                // The single image is stretched to the full content width.
                single.layoutParams = single.layoutParams.apply { width = contentWidth }
                load(urls[0], post, R.id.content_single_imageView)
            }
            2 -> {
                two.show()
                load(urls[0], post, R.id.content_left_two_imageView)
                load(urls[1], post, R.id.content_right_two_imageView)
            }
            else -> {
                threeMore.show()
                load(urls[0], post, R.id.content_left_threeMore_imageView)
                load(urls[1], post, R.id.content_right_top_threeMore_imageView)
                load(urls[2], post, R.id.content_right_bottom_threeMore_imageView)
                // Beyond three images, the dim overlay and a count appear over the third slot.
                // With five images, the number formatted into forum_image_more is 5 - 3 = 2.
                if (urls.size > 3) {
                    filter.show()
                    moreText.show()
                    moreText.text = String.format(itemView.context.getString(R.string.forum_image_more), urls.size - 3)
                }
            }
        }
    }

    private fun load(url: String?, post: ForumPost, imageViewId: Int) {
        val imageView = itemView.findViewById<ImageView>(imageViewId)
        requestManager.load(url).apply(RequestOptions.centerCropTransform()).into(imageView)
        // The listener is held weakly, so a tap does nothing once it is gone.
        imageView.setOnClickListener { iForumPostView.get()?.clickPhoto(url, it) }
    }
}
