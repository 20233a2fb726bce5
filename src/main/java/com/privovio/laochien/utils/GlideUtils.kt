/*
 * Wraps Glide image loading into an ImageView; the three public loaders differ only in the
 * placeholder and size options they pass to one private builder.
 */
package com.privovio.laochien.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Size
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.privovio.laochien.R

object GlideUtils {
    private fun loadImage(
        context: Context,
        imageView: ImageView,
        url: String?,
        @DrawableRes defaultResource: Int? = null,
        resize: Size? = null
    ) {
        // Uses the application context, so the request is not tied to the calling screen's
        // lifecycle.
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(context.applicationContext)
            .load(url)
        // When given, the same drawable serves as the placeholder while loading and as the error
        // image.
        defaultResource?.let { r ->
            val requestOptions = RequestOptions()
                .placeholder(r)
                .error(r)
            requestBuilder.apply(requestOptions)
        }
        // Forces decoding to the given width and height instead of the view's size.
        resize?.let { re->
            requestBuilder.override(re.width, re.height)
        }
        requestBuilder.into(imageView)
    }


    /**
     * Uses the avatar icon as both placeholder and error image.
     */
    fun loadAvatar(context: Context, imageView: ImageView, url: String?) {
        loadImage(context, imageView, url, R.drawable.icon_avatar)
    }

    fun loadPhoto(
        context: Context,
        imageView: ImageView,
        url: String,
        @DrawableRes defaultResource: Int? = null,
        resize: Size? = null
    ) {
        loadImage(context, imageView, url, defaultResource, resize)
    }

    fun loadPicture(context: Context, imageView: ImageView, url: String?) {
        loadImage(context, imageView, url)
    }
}
