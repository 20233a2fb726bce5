/*
 * Names JPEG files in a cache subfolder by timestamp and returns FileProvider URIs for them; the
 * provider must map that folder, or getUriForFile throws. The file itself is not created here, and
 * clearCachePhoto empties the folder.
 */
package com.privovio.community.utils.camara

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * 拍照用的暫存檔，經 [providerAuthority] 的 FileProvider 交給相機
 */
class CameraManager(private val context: Context, private val providerAuthority: String) {

    private val folder: File
        get() = File(context.cacheDir, FOLDER).apply { mkdirs() }

    fun createPhotoUri(): Uri {
        val file = File(folder, "photo_${System.currentTimeMillis()}.jpg")
        return FileProvider.getUriForFile(context, providerAuthority, file)
    }

    fun clearCachePhoto() {
        folder.listFiles()?.forEach { it.delete() }
    }

    companion object {
        private const val FOLDER = "community_camera"
    }
}
