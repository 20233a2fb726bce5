package com.privovio.community.variable

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Which headers the forum list shows above its posts.
 */
@Parcelize
data class ForumPageSelect(
    val isShowAnnouncement: Boolean = false,
    val isShowPromotions: Boolean = false
) : Parcelable
