// Stand-in for android-image-cropper's CropImageActivity: crops the image's centre to the aspect ratio and writes it out.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Unlike the library's activity, which shows an editable crop window for the user, this one shows
 * no screen and finishes inside onCreate.
 */
class CropImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = try {
            crop()
        } catch (e: Exception) {
            null
        }
        if (result == null) {
            // Any failure, exceptions included, gives a plain cancel here; the library instead
            // returns its error result code with the exception.
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().setData(result))
        }
        finish()
    }

    private fun crop(): Uri? {
        @Suppress("DEPRECATION")
        val source = intent.getParcelableExtra<Uri>(CropImage.EXTRA_SOURCE) ?: return null
        val bitmap = decode(source) ?: return null
        var width = bitmap.width
        var height = bitmap.height
        if (intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
            val aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1).coerceAtLeast(1)
            val aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1).coerceAtLeast(1)
            if (width.toLong() * aspectY > height.toLong() * aspectX) {
                width = (height.toLong() * aspectX / aspectY).toInt()
            } else {
                height = (width.toLong() * aspectY / aspectX).toInt()
            }
        }
        val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2,
            width.coerceAtLeast(1), height.coerceAtLeast(1))
        @Suppress("DEPRECATION")
        val output = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT)
            ?: Uri.fromFile(File.createTempFile("cropped", ".jpg", cacheDir))
        val stream = if (output.scheme == ContentResolver.SCHEME_FILE) {
            FileOutputStream(output.path)
        } else {
            contentResolver.openOutputStream(output) ?: return null
        }
        stream.use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return output
    }

    /** Decodes the image, sampled down so that its longer side stays within [MAX_SIDE]. */
    private fun decode(uri: Uri): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) } ?: return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    private companion object {
        const val MAX_SIDE = 2048
    }
}
