/*
 * Shows the photo wall as a grid of square thumbnails. Each item is a (position, url) pair: the
 * url is loaded through the given Glide request manager, and a tap hands the whole pair to the
 * IPhotoView. That view is held only weakly, so a tap after it is gone does nothing. Lists arrive
 * through submitList, and DiffUtil compares whole pairs.
 */
package com.privovio.community.page.photo

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.privovio.community.model.photo.IPhotoView
import java.lang.ref.WeakReference

/**
 * 相片牆的方格，每格一張正方形縮圖
 */
class PhotosAdapter(
    private val glide: RequestManager,
    private val photoView: WeakReference<IPhotoView>
) : ListAdapter<Pair<Int, String>, PhotosAdapter.PhotoViewHolder>(DIFF_CALLBACK) {

    /**
     * The anonymous image view measures with the width spec for both sides, so every cell is
     * exactly as tall as its column is wide, whatever the size of the image.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val imageView = object : androidx.appcompat.widget.AppCompatImageView(parent.context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
                super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
        // The WRAP_CONTENT height has no effect on the final size, because onMeasure above
        // replaces the height spec.
        imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return PhotoViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val photo = getItem(position)
        // The center-crop transform fills the square cell and trims whichever side of the image is
        // longer.
        glide.load(photo.second).apply(RequestOptions.centerCropTransform()).into(holder.imageView)
        // The listener is set again on every bind, so a recycled holder always opens the photo it
        // shows now.
        holder.imageView.setOnClickListener { photoView.get()?.clickToDetail(photo) }
    }

    class PhotoViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Pair<Int, String>>() {
            // Items match only when both position and url are equal, so a photo whose position
            // changes counts as one removal and one insertion.
            override fun areItemsTheSame(oldItem: Pair<Int, String>, newItem: Pair<Int, String>) = oldItem == newItem
            override fun areContentsTheSame(oldItem: Pair<Int, String>, newItem: Pair<Int, String>) = oldItem == newItem
        }
    }
}
