package com.privovio.community.variable

import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.privovio.community.variable.forum.post.head.Author
import kotlinx.android.parcel.Parcelize

/**
 * 社團資訊：版主、管理員與頁首圖
 */
@Parcelize
data class Community(
    val channelId: Long,
    val owner: Author,
    val supervisors: List<Author>,
    @DrawableRes val headerImageUrl: Int?
) : Parcelable
