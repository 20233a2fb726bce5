/*
 * Prepares an image for a chat upload and returns its raw file and thumbnail as a pair. Each path
 * is recorded in the photo table on the IO dispatcher, and any missing file becomes a failed
 * Result.
 */
package com.privovio.community.model.livestream.detail.chat

import android.net.Uri
import com.privovio.community.source.local.photo.PhotoPath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 處理發送圖片的地方
 */
suspend fun PhotoUploadHelper.dealImageUri(imageUri: Uri) = runCatching {
    val files = dealUploadImageFile(imageUri) ?: throw RuntimeException("No File can upload.")

    val rawFile = files[0]
    val thumbnailFile = files[1]
    if (rawFile == null) throw RuntimeException("Raw file cannot upload.")
    withContext(Dispatchers.IO) {
        photoDao.insertPath(
            PhotoPath(rawFile.absolutePath)
        )
    }

    // By this point the raw path is already stored, even when a missing thumbnail fails the call.
    if (thumbnailFile == null) throw RuntimeException("Thumbnail file cannot upload")
    withContext(Dispatchers.IO) {
        photoDao.insertPath(
            PhotoPath(thumbnailFile.absolutePath)
        )
    }

    Pair(rawFile, thumbnailFile)
}
