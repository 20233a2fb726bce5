/*
 * Screen for writing a new forum post. Text edits and picked images go to NewPostViewModel, whose
 * newPostPage drives the author header, the publish colour and the image strip. Send results close
 * the progress dialog, and a successful send finishes the screen with RESULT_OK. Images come
 * either from the camera, written to a URI made beforehand, or from a content picker; both arrive
 * in onActivityResult. Leaving through back or cancel logs the cancel event and returns
 * RESULT_CANCELED.
 */
package com.privovio.community.page.newpost

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.flurry.AccessType
import com.privovio.community.flurry.LoggerAnalyticsAdapter
import com.privovio.community.flurry.newpost.NewPostCancel
import com.privovio.community.page.main.dialog.ProgressingDialogFragment
import com.privovio.community.style.newpost.CommunityNewPostStyle
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.camara.CameraManager
import com.privovio.community.variable.newpost.NewPostPage
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 發文：文字加上相機或相簿的圖片
 */
class NewPostActivity : AppCompatActivity() {

    companion object {
        private const val STYLE_KEY = "community_new_post_style"
        /**
         * Request codes that tell camera results and gallery results apart in onActivityResult.
         */
        private const val CAMERA_CODE = 3001
        private const val PHOTO_CODE = 3002
        /**
         * Tag that lets the sendResult observer find the progress dialog and dismiss it.
         */
        private const val PROGRESSING_TAG = "Progressing"

        fun createIntent(context: Context, style: CommunityNewPostStyle): Intent =
            Intent(context, NewPostActivity::class.java).putExtra(STYLE_KEY, style)
    }

    private val viewModel: NewPostViewModel by viewModel()
    private val cameraManager: CameraManager by inject()
    private val sharedPreferences: CommunitySharedPreferences by inject(COMMUNITY_SHARED_PREFERENCES_NAME)
    private lateinit var style: CommunityNewPostStyle
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.community_activity_new_post)
        // A missing style extra falls back to the default style.
        style = intent.getParcelableExtra(STYLE_KEY) ?: CommunityNewPostStyle()
        setStyle()
        // Each edit sends the full text to the view model; a null Editable becomes an empty
        // string.
        findViewById<EditText>(R.id.new_post_editText).doAfterTextChanged { viewModel.onTextChange(it?.toString() ?: "") }
        findViewById<TextView>(R.id.new_post_cancel_textView).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.new_post_publish_textView).setOnClickListener {
            // Blank or missing text is not sent. This matches the disabled publish colour set in
            // showPage.
            if (viewModel.newPostPage.value?.newPost?.content.isNullOrBlank()) return@setOnClickListener
            // The dialog is shown before sending so it covers the whole request.
            ProgressingDialogFragment.newInstance().show(supportFragmentManager, PROGRESSING_TAG)
            viewModel.sendNewPost()
        }
        findViewById<ImageView>(R.id.new_post_camera_imageView).setOnClickListener {
            // The URI is kept in a field because, with EXTRA_OUTPUT set, the photo is read from
            // this URI and not from the returned intent.
            cameraUri = cameraManager.createPhotoUri()
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), CAMERA_CODE)
        }
        findViewById<ImageView>(R.id.new_post_photo_imageView).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PHOTO_CODE)
        }
        observeViewModel()
    }

    override fun onBackPressed() {
        LoggerAnalyticsAdapter.logEvent(
            NewPostCancel(AccessType.getType(sharedPreferences.isProUser), sharedPreferences.communityChannelId)
        )
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers are ignored. An unknown request code returns without touching the view
        // model.
        if (resultCode != Activity.RESULT_OK) return
        val uri = when (requestCode) {
            CAMERA_CODE -> cameraUri
            PHOTO_CODE -> data?.data
            else -> return
        }
        // A missing URI becomes a failure Result, so the view model is also told about an empty
        // pick.
        viewModel.uploadImage(uri?.let { Result.success(it) } ?: Result.failure(IllegalArgumentException("No image picked.")))
    }

    private fun setStyle() {
        findViewById<LinearLayout>(R.id.new_post_container_linearLayout)
            .setBackgroundColor(color(style.backgroundColor))
        findViewById<TextView>(R.id.new_post_title_textView).run {
            setText(style.title)
            setTextColor(color(style.titleTextColor))
        }
        findViewById<TextView>(R.id.new_post_cancel_textView).setTextColor(color(style.cancelTextColor))
        findViewById<TextView>(R.id.author_name_textView).setTextColor(color(style.headerStyle.nameTextColor))
        findViewById<EditText>(R.id.new_post_editText).run {
            setHint(style.hint)
            setHintTextColor(color(style.hintTextColor))
            setTextColor(color(style.inputTextColor))
        }
        findViewById<ImageView>(R.id.new_post_camera_imageView).setImageResource(style.cameraIcon)
        findViewById<ImageView>(R.id.new_post_photo_imageView).setImageResource(style.photoIcon)
    }

    private fun observeViewModel() {
        // Each newPostPage emission redraws the header, publish colour and image strip.
        viewModel.newPostPage.observe(this, Observer { showPage(it) })
        viewModel.sendResult.observe(this, Observer { isSuccess ->
            (supportFragmentManager.findFragmentByTag(PROGRESSING_TAG) as? DialogFragment)?.dismiss()
            if (isSuccess) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Send failures and general errors are both shown as a short toast of their message.
        viewModel.sendError.observe(this, Observer {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
        })
        viewModel.error.observe(this, Observer {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Publishing is offered once there is text; each picked image shows below the text and is
     * taken out again by tapping it.
     */
    private fun showPage(page: NewPostPage) {
        Glide.with(this).load(page.header.author.profileUrl)
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.community_ic_post_profile_sample)
            .into(findViewById<ImageView>(R.id.profile_imageView))
        findViewById<TextView>(R.id.author_name_textView).text = page.header.author.displayName
        findViewById<TextView>(R.id.new_post_publish_textView).setTextColor(
            color(if (page.newPost.content.isBlank()) style.publishUnableTextColor else style.publishAbleTextColor)
        )
        val imagesLayout = findViewById<LinearLayout>(R.id.new_post_images_linearLayout)
        // Old thumbnails are cleared and rebuilt, so the strip always mirrors page.newPost.images.
        imagesLayout.removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.community_new_post_image_size)
        page.newPost.images.orEmpty().forEach { image ->
            val imageView = ImageView(this).apply {
                // The gap is a tenth of the image size: 100 px images get a 10 px gap.
                layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 10 }
                setBackgroundColor(color(style.sendPhotoCardStyle.backgroundColor))
                // Tapping a thumbnail asks the view model to remove that image.
                setOnClickListener { viewModel.cancelUploadImage(image) }
            }
            // A local file path is used when present; otherwise the image URL is loaded.
            Glide.with(this).load(image.filePath ?: image.imageUrl).centerCrop().into(imageView)
            imagesLayout.addView(imageView)
        }
    }

    private fun color(colorRes: Int) = ContextCompat.getColor(this, colorRes)
}
