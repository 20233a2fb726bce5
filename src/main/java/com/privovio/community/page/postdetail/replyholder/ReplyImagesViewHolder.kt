/*
 * Fills one recycled reply row from a Reply. The header gets a circle-cropped avatar, the author
 * name, an optional ranking label and icon, and a relative creation time. The body gets the
 * message text and up to three image thumbnails, and the footer gets a like count and a click
 * handler. onBind writes all content first, then setStyle applies the ReplyCardStyle background,
 * text colors, like icon and tints on top of the views just filled. Every image load goes through
 * the shared Glide RequestManager, and like clicks are passed on through a weak reference to the
 * IReplyView.
 */
package com.privovio.community.page.postdetail.replyholder

import android.content.res.ColorStateList
import android.graphics.drawable.VectorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.privovio.community.R
import com.privovio.community.model.postdetail.IReplyView
import com.privovio.community.style.forum.detail.reply.ReplyCardStyle
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.forum.post.message.Image
import com.privovio.community.variable.postdetail.Reply
import java.lang.ref.WeakReference

/**
 * Holds the host IReplyView only weakly, so the holder does not keep it alive; once it is gone,
 * like clicks do nothing. The style fields are color and drawable resource ids, resolved through
 * the view's context at bind time.
 */
class ReplyImagesViewHolder(
    view: View,
    private val style: ReplyCardStyle,
    private val requestManager: RequestManager,
    private val timeFormat: TimeFormat,
    private val iReplyView: WeakReference<IReplyView>,
) : ReplyBaseViewHolder(view) {

    /**
     * Resolved from resources once, on the first bind of a reply with four or more images, and
     * reused for every later bind of this holder.
     */
    private val moreTextStringTemplate: String by lazy {
        view.context.resources.getString(R.string.forum_image_more)
    }

    /**
     * Order matters: setStyle runs last, so the ranking icon tint and like tints are applied to
     * the drawables set earlier in this same bind.
     */
    override fun onBind(data: Reply) {
        setHeader(data)
        setContent(data)
        setLike(data)
        setStyle(data)
    }

    private fun setHeader(data: Reply) {
        itemView.apply {
            // Each bind starts a new load into the same ImageView. Glide replaces the request
            // already aimed at that target, so a recycled row does not end up showing the previous
            // reply's avatar.
            requestManager
                .load(data.author.profileUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(findViewById(R.id.profile_imageView))
            findViewById<TextView>(R.id.author_name_textView).text = data.author.displayName

            // The ranking label and icon are cleared first, so with no ranking they stay empty.
            findViewById<TextView>(R.id.author_ranking_textView).text = null
            findViewById<ImageView>(R.id.author_ranking_icon_imageView).setImageDrawable(null)
            data.author.ranking?.let {
                findViewById<TextView>(R.id.author_ranking_textView).text = it.displayName

                (ResourcesCompat.getDrawable(resources, it.iconDrawable, null) as? VectorDrawable)?.let {
                    findViewById<ImageView>(R.id.author_ranking_icon_imageView)
                        .setImageDrawable(it)
                }
            }

            // The text is the difference between getNowCal() and the reply's createTime. It is
            // computed once per bind, so it does not change while the row stays on screen.
            findViewById<TextView>(R.id.reply_createTime_textView).text = timeFormat.getDiffTimeText(getNowCal(), data.createTime, null)
        }
    }

    private fun setContent(data: Reply) {
        setTextContent(data)
        setImageContent(data)
    }

    private fun setTextContent(data: Reply) {
        itemView.apply {
            findViewById<TextView>(R.id.reply_content_textView).text = data.message.text

        }
    }

    /**
     * Picks a layout by image count. One image shows the single view, two show the two-image
     * group, three show the three-image group with no overlay, and four or more show the same
     * group plus a dimming view and count text. When images is null or empty, no visibility is
     * changed here.
     */
    private fun setImageContent(data: Reply) {
        data.message.images?.let {
            itemView.apply {
                when (val imgSize = it.size) {
                    0 -> {}
                    1 -> {
                        // Each branch hides the layouts of the other branches, because the row may
                        // have been bound before to a reply with a different image count.
                        findViewById<Group>(R.id.community_three_more_images_group).hide()
                        findViewById<Group>(R.id.community_two_images_group).hide()
                        findViewById<ImageView>(R.id.content_single_imageView).show()

                        // Only thumbnailImageUrl is loaded. centerInside fits the whole thumbnail
                        // inside the view without cropping.
                        val image: Image = it[0]

                        requestManager
                            .load(image.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_single_imageView))
                    }
                    2 -> {
                        findViewById<Group>(R.id.community_three_more_images_group).hide()
                        findViewById<ImageView>(R.id.content_single_imageView).hide()
                        findViewById<Group>(R.id.community_two_images_group).show()

                        val image1 = it[0]
                        val image2 = it[1]

                        requestManager
                            .load(image1.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_left_two_imageView))

                        requestManager
                            .load(image2.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_right_two_imageView))
                    }
                    3 -> {
                        findViewById<ImageView>(R.id.content_single_imageView).hide()
                        findViewById<Group>(R.id.community_two_images_group).hide()
                        // The filter view and count text belong to the four-plus case. Hiding them
                        // here means a row reused from such a reply drops the overlay.
                        findViewById<View>(R.id.threeMore_images_filter_view).hide()
                        findViewById<TextView>(R.id.threeMore_images_textView).hide()
                        findViewById<Group>(R.id.community_three_more_images_group).show()

                        val image1 = it[0]
                        val image2 = it[1]
                        val image3 = it[2]

                        requestManager
                            .load(image1.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_left_threeMore_imageView))

                        requestManager
                            .load(image2.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_right_top_threeMore_imageView))

                        requestManager
                            .load(image3.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_right_bottom_threeMore_imageView))
                    }
                    else -> {
                        findViewById<ImageView>(R.id.content_single_imageView).hide()
                        findViewById<Group>(R.id.community_two_images_group).hide()
                        findViewById<Group>(R.id.community_three_more_images_group).show()
                        findViewById<View>(R.id.threeMore_images_filter_view).show()
                        findViewById<TextView>(R.id.threeMore_images_textView).show()

                        // Only the first three images are shown; the rest are counted in the
                        // overlay text.
                        val image1 = it[0]
                        val image2 = it[1]
                        val image3 = it[2]

                        requestManager
                            .load(image1.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_left_threeMore_imageView))

                        requestManager
                            .load(image2.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_right_top_threeMore_imageView))

                        requestManager
                            .load(image3.thumbnailImageUrl)
                            .apply(RequestOptions.centerInsideTransform())
                            .into(findViewById(R.id.content_right_bottom_threeMore_imageView))

                        // The template receives the number of images not shown. For example, with
                        // 5 images, imgSize - 3 = 2 is formatted into it.
                        findViewById<TextView>(R.id.threeMore_images_textView).text =
                            String.format(moreTextStringTemplate,imgSize-3)
                    }
                }
            }
        }
    }

    /**
     * The count text comes from checkReplyLikeCount applied to footer.likeCount, and clickability
     * follows footer.likeIsHighlight.
     */
    private fun setLike(data: Reply) {
        itemView.apply {
            findViewById<TextView>(R.id.like_reply_count_textView).text =
                checkReplyLikeCount(data.footer.likeCount)

            // A highlighted like removes the click listener, so an already-liked reply cannot be
            // liked again from this row. The listener is set again on every bind, so it always
            // carries the current Reply.
            if (data.footer.likeIsHighlight) {
                findViewById<View>(R.id.like_reply_touch_view).setOnClickListener(null)
            } else {
                findViewById<View>(R.id.like_reply_touch_view).setOnClickListener {
                    // If the IReplyView has been collected, get() returns null and the click is
                    // dropped without any effect.
                    iReplyView.get()?.clickLikeReply(data)
                }
            }
        }
    }

    /**
     * The style holds a color resource id, which is turned into a color through the item's
     * context.
     */
    private fun setStyle(data: Reply) {
        itemView.apply {
            setBackgroundColor(ContextCompat.getColor(context, style.backgroundColor))
        }

        setHeaderStyle()
        setContentStyle()
        setLikeStyle(data)
    }

    private fun setHeaderStyle() {
        itemView.apply {
            findViewById<TextView>(R.id.author_name_textView).setTextColor(
                ContextCompat.getColor(
                    context,
                    style.headerStyle.nameTextColor
                )
            )

            // The tint is set on the ImageView itself. It applies to whichever ranking drawable
            // setHeader placed there and stays set even when the icon is cleared.
            findViewById<ImageView>(R.id.author_ranking_icon_imageView).imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        style.headerStyle.rankingIconTintColor
                    )
                )

            findViewById<TextView>(R.id.author_ranking_textView).setTextColor(
                ContextCompat.getColor(
                    context,
                    style.headerStyle.rankingTextColor
                )
            )

            findViewById<TextView>(R.id.reply_createTime_textView).setTextColor(
                ContextCompat.getColor(
                    context,
                    style.headerStyle.timeTextColor
                )
            )
        }
    }

    private fun setContentStyle() {
        itemView.apply {
            findViewById<TextView>(R.id.reply_content_textView).setTextColor(
                ContextCompat.getColor(
                    context,
                    style.contentStyle.contentTextColor
                )
            )
        }
    }

    private fun setLikeStyle(data: Reply) {
        itemView.apply {
            // The icon resource is set again on every bind before tinting. It comes from the
            // style, not from the reply.
            findViewById<ImageView>(R.id.like_reply_icon_imageView)
                .setImageResource(style.footerStyle.likeIcon)

            // The active or non-active color is chosen by the same likeIsHighlight flag that
            // controls clickability in setLike. The tinted state therefore matches whether the row
            // accepts a like click.
            if (data.footer.likeIsHighlight) {
                setLikeIconTextTint(
                    style.footerStyle.likeActiveColor,
                    findViewById(R.id.like_reply_icon_imageView),
                    findViewById(R.id.like_reply_count_textView)
                )
            } else {
                setLikeIconTextTint(
                    style.footerStyle.likeNonActiveColor,
                    findViewById(R.id.like_reply_icon_imageView),
                    findViewById(R.id.like_reply_count_textView)
                )
            }
        }
    }

}
