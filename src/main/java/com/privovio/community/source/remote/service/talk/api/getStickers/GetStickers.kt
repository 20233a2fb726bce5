/*
 * Gson model of the sticker response: folders, each with an icon and a list of content strings,
 * all nullable.
 */
package com.privovio.community.source.remote.service.talk.api.getStickers

import com.google.gson.annotations.SerializedName

data class GetStickers(
    @SerializedName("StickerList") val stickerList: List<Sticker>?
) {
    data class Sticker(
        @SerializedName("FolderIcon") val folderIcon: String?,
        @SerializedName("ContentList") val contentList: List<String>?
    )
}
