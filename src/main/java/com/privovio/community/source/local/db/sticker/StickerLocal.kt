package com.privovio.community.source.local.db.sticker

/**
 * 一張貼圖與它所屬資料夾的圖示
 */
data class StickerLocal(
    val contentImage: String,
    val folderIcon: String
)
