/*
 * Turns a picked image Uri into two upload files: a compressed copy of the full bitmap and a
 * smaller thumbnail. Both file names carry the same timestamp, so the pair can be matched later.
 */
package com.privovio.community.model.livestream.detail.chat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.privovio.community.source.local.photo.PhotoPathDao
import com.privovio.community.utils.storage.ImageFileHelper
import java.io.File

/**
 * 上傳聊天圖片前，先做出壓縮後的原圖與縮圖
 */
class PhotoUploadHelper(
    private val context: Context,
    internal val photoDao: PhotoPathDao,
    private val imageFileHelper: ImageFileHelper = ImageFileHelper()
) {
    /**
     * Returns [raw, thumbnail]; either is null when it could not be written, and the whole result
     * is null when the image cannot be read.
     */
    internal fun dealUploadImageFile(imageUri: Uri): Array<File?>? {
        // The stream is closed after decoding. A Uri that cannot be opened or decoded returns null
        // before any file is written.
        val bitmap = context.contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        val time = System.currentTimeMillis()
        val raw = imageFileHelper.getCompressImageFile(
            context, bitmap, "upload_$time", imageFileHelper.getImageQuality(bitmap.byteCount)
        )
        // Scales the longer side down to THUMBNAIL_SIZE. For example, 1200x800 gives a scale of
        // 0.2 and a 240x160 thumbnail. Images whose longer side is already at most 240 keep their
        // size and are never enlarged.
        val scale = THUMBNAIL_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height)
        val thumbnailBitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        } else bitmap
        val thumbnail = imageFileHelper.getCompressImageFile(context, thumbnailBitmap, "upload_thumbnail_$time", THUMBNAIL_QUALITY)
        return arrayOf(raw, thumbnail)
    }

    companion object {
        private const val THUMBNAIL_SIZE = 240
        private const val THUMBNAIL_QUALITY = 80
    }
}
