package com.privovio.community.source.local.photo

/**
 * 上傳過的暫存圖片路徑
 */
data class PhotoPath(val photoPath: String)
