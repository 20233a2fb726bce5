/*
 * Bundles the integer resource ids for the community main page's title, colors and header image
 * together with the nested forum, new-post, writing and video styles, and flattens the whole style
 * tree into an Android Parcel. writeToParcel emits five ints and then each nested style in
 * declaration order, and the Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package com.privovio.community.style.main

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.R
import com.privovio.community.style.forum.CommunityForumStyle
import com.privovio.community.style.newpost.CommunityNewPostStyle
import com.privovio.community.style.video.CommunityVideoStyle
import com.privovio.community.style.writing.CommunityWritingStyle

/**
 * 社群主頁樣式
 * @property titleText 標題文字
 * @property titleTextColor 標題文字顏色
 * @property mainImageBackgroundColor 主頁圖片背景顏色
 * @property mainImage 主頁圖片
 * @property backgroundColor 主要底色
 * @property forumStyle 看板樣式
 * @property newPostStyle 發文樣式
 * @property writingStyle 撰寫樣式
 * @property videoStyle 影片樣式
 */
data class CommunityMainStyle(
    val titleText: Int = R.string.community_page_name,
    val titleTextColor: Int = R.color.community_wordlight,
    val mainImageBackgroundColor: Int = android.R.color.transparent,
    val mainImage: Int = R.color.community_main_header_placeholder_backgroundColor,
    val backgroundColor: Int = R.color.community_cardbg,
    val forumStyle: CommunityForumStyle = CommunityForumStyle(),
    val newPostStyle: CommunityNewPostStyle = CommunityNewPostStyle(),
    val writingStyle: CommunityWritingStyle = CommunityWritingStyle(),
    val videoStyle: CommunityVideoStyle = CommunityVideoStyle()
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them: five ints, then the forum style as a
     * tagged Parcelable, then the new-post, writing and video styles read inline through their
     * creators; the !! turns a null forum style into a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(CommunityForumStyle::class.java.classLoader)!!,
        CommunityNewPostStyle.createFromParcel(parcel),
        CommunityWritingStyle.createFromParcel(parcel),
        CommunityVideoStyle.createFromParcel(parcel),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(titleText)
        parcel.writeInt(titleTextColor)
        parcel.writeInt(mainImageBackgroundColor)
        parcel.writeInt(mainImage)
        parcel.writeInt(backgroundColor)
        // Unlike the three styles after it, the forum style is written with its class name, so
        // readParcelable can locate its creator; the others are written raw and must be read by
        // their own createFromParcel.
        parcel.writeParcelable(forumStyle, 0)
        newPostStyle.writeToParcel(parcel, 0)
        writingStyle.writeToParcel(parcel, 0)
        videoStyle.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android Parcelable framework can find it as the required creator field.
     */
    companion object CREATOR : Parcelable.Creator<CommunityMainStyle> {
        override fun createFromParcel(parcel: Parcel): CommunityMainStyle {
            return CommunityMainStyle(parcel)
        }

        /**
         * Slots start as null; the framework fills them when unparcelling arrays.
         */
        override fun newArray(size: Int): Array<CommunityMainStyle?> {
            return arrayOfNulls(size)
        }
    }

}
