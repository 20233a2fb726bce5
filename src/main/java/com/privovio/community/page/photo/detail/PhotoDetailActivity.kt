/*
 * Shows a single image full-screen, fitted inside the screen, from the url carried by the
 * launching intent, and closes when tapped. createIntent writes that url under the same key that
 * onCreate reads.
 */
package com.privovio.community.page.photo.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.privovio.community.R

/**
 * 全螢幕看一張圖片，點一下關閉
 */
class PhotoDetailActivity : AppCompatActivity() {

    companion object {
        private const val IMAGE_URL_KEY = "community_photo_detail_image_url"

        /**
         * A null imageUrl is put into the intent as is and handed to Glide unchanged.
         */
        fun createIntent(context: Context, imageUrl: String?): Intent =
            Intent(context, PhotoDetailActivity::class.java).putExtra(IMAGE_URL_KEY, imageUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.community_activity_photo_detail)
        val imageView = findViewById<ImageView>(R.id.photo_detail_imageView)
        Glide.with(this).load(intent.getStringExtra(IMAGE_URL_KEY)).fitCenter().into(imageView)
        // finishAfterTransition runs the shared-element return transition if the activity was
        // started with one, and otherwise just finishes.
        imageView.setOnClickListener { finishAfterTransition() }
    }
}
