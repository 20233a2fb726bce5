package com.privovio.community.utils.storage

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * 上傳前壓縮圖片
 */
class ImageFileHelper {

    /**
     * JPEG quality for a bitmap of [byteCount] bytes: the bigger the image, the stronger the
     * compression.
     */
    fun getImageQuality(byteCount: Int): Int {
        return when {
            byteCount > 20 * MB -> 30
            byteCount > 10 * MB -> 50
            byteCount > 5 * MB -> 70
            else -> 90
        }
    }

    /**
     * Writes [sourceBmp] as a JPEG named [fileName].jpg in the cache folder; null when it fails.
     */
    fun getCompressImageFile(context: Context, sourceBmp: Bitmap, fileName: String, quality: Int): File? {
        val file = File(context.cacheDir, "$fileName.jpg")
        return runCatching {
            check(file.outputStream().use { sourceBmp.compress(Bitmap.CompressFormat.JPEG, quality, it) })
            file
        }.getOrNull()
    }

    companion object {
        private const val MB = 1024 * 1024
    }
}
