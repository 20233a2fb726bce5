// Stand-in for android-image-cropper's CropImage: picks an image and crops it through CropImageActivity.
package com.theartofdev.edmodo.cropper

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    internal const val EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    internal const val EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT"
    internal const val EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X"
    internal const val EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y"
    internal const val EXTRA_FIX_ASPECT = "CROP_IMAGE_EXTRA_FIX_ASPECT"

    /** A chooser of the gallery apps (documents too when [includeDocuments]); the camera is not offered. */
    @JvmStatic
    fun getPickImageChooserIntent(context: Context, title: CharSequence, includeDocuments: Boolean, includeCamera: Boolean): Intent {
        val pick = if (includeDocuments) {
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        } else {
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        return Intent.createChooser(pick, title)
    }

    /** The picked image's uri, or Uri.EMPTY when the picker returned none. */
    @JvmStatic
    fun getPickImageResultUri(context: Context, data: Intent?): Uri = data?.data ?: Uri.EMPTY

    /** True when a content uri cannot be read yet because READ_EXTERNAL_STORAGE is not held. */
    @JvmStatic
    fun isReadExternalStoragePermissionsRequired(context: Context, uri: Uri): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED) return false
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return false
        return try {
            context.contentResolver.openInputStream(uri)?.close()
            false
        } catch (e: Exception) {
            true
        }
    }

    @JvmStatic
    fun activity(uri: Uri): ActivityBuilder = ActivityBuilder(uri)

    class ActivityBuilder internal constructor(private val source: Uri) {
        private var aspectX = 1
        private var aspectY = 1
        private var fixAspectRatio = false
        private var output: Uri? = null

        fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) = apply {
            aspectX = aspectRatioX
            aspectY = aspectRatioY
        }

        fun setFixAspectRatio(fixAspectRatio: Boolean) = apply { this.fixAspectRatio = fixAspectRatio }

        // Shape and guidelines only draw the interactive crop frame, which this stand-in does not
        // show: it crops the centre of the image at the aspect ratio.
        fun setCropShape(cropShape: CropImageView.CropShape) = this

        fun setGuidelines(guidelines: CropImageView.Guidelines) = this

        fun setOutputUri(outputUri: Uri?) = apply { output = outputUri }

        /** Starts the crop; the fragment gets [CROP_IMAGE_ACTIVITY_REQUEST_CODE] back. */
        fun start(context: Context, fragment: Fragment) {
            val intent = Intent(context, CropImageActivity::class.java)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_OUTPUT, output)
                .putExtra(EXTRA_ASPECT_X, aspectX)
                .putExtra(EXTRA_ASPECT_Y, aspectY)
                .putExtra(EXTRA_FIX_ASPECT, fixAspectRatio)
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}
