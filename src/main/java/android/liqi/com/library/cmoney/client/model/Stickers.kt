package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * @property folderIconPath 表情貼版封面。
 * @property stickerUrls 表情貼圖網址列表。
 */
data class Stickers(
    @SerializedName("FolderIcon")
    val folderIconPath: String,
    @SerializedName("StickerUrls")
    val stickerUrls: ArrayList<String> = arrayListOf()
)
