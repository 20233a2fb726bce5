/*
 * Holds the resource ids for the new-post page: title, cancel and both publish-state colors, hint
 * and input text, camera and photo icons, plus nested reply-header and selected-photo card styles.
 * writeToParcel emits six ints, the header style, five ints, then the photo card style, and the
 * Parcel constructor consumes the same sequence. Nested styles are written inline with no
 * class-name tag, which is why CommunityMainStyle reads this object by calling its CREATOR's
 * createFromParcel directly.
 */
package com.privovio.community.style.newpost

import android.os.Parcel
import android.os.Parcelable
import com.privovio.community.R
import com.privovio.community.style.forum.detail.reply.header.ReplyHeaderStyle

/**
 * 發文頁樣式
 * @property backgroundColor 主要底色
 * @property title 標題文字
 * @property titleTextColor 標題文字顏色
 * @property cancelTextColor 取消文字顏色
 * @property publishUnableTextColor 發布文字不可用顏色
 * @property publishAbleTextColor 發布文字可用顏色
 * @property headerStyle 回文的頭樣式
 * @property hint message hint文字
 * @property hintTextColor message hint 文字顏色
 * @property inputTextColor message 輸入文字顏色
 * @property cameraIcon 相機icon
 * @property photoIcon 相片icon
 * @property sendPhotoCardStyle 已選取圖片card樣式
 */
data class CommunityNewPostStyle(
    val backgroundColor: Int = R.color.community_cardbg,
    val title: Int = R.string.community_new_post_page_title,
    val titleTextColor: Int = R.color.community_wordlight,
    val cancelTextColor: Int = R.color.community_wordlight,
    val publishUnableTextColor: Int = R.color.community_more,
    val publishAbleTextColor: Int = R.color.community_wordlight,
    val headerStyle: ReplyHeaderStyle = ReplyHeaderStyle(),
    val hint: Int = R.string.community_newPost_hint_text,
    val hintTextColor: Int = R.color.community_newPost_hint_textColor,
    val inputTextColor: Int = R.color.community_wordlight,
    val cameraIcon: Int = R.drawable.community_ic_camera,
    val photoIcon: Int = R.drawable.community_ic_photo,
    val sendPhotoCardStyle: SendPhotoCardStyle = SendPhotoCardStyle()
) : Parcelable {
    /**
     * Order must mirror writeToParcel exactly; because nesting is raw, reordering a field shifts
     * every later read with no error raised. For example, reading an extra int before headerStyle
     * that is never written would make ReplyHeaderStyle start reading at the hint id.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        ReplyHeaderStyle.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        SendPhotoCardStyle.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backgroundColor)
        parcel.writeInt(title)
        parcel.writeInt(titleTextColor)
        parcel.writeInt(cancelTextColor)
        parcel.writeInt(publishUnableTextColor)
        parcel.writeInt(publishAbleTextColor)
        // Written raw rather than through writeParcelable, so the read side must call
        // ReplyHeaderStyle.createFromParcel at this same position.
        headerStyle.writeToParcel(parcel, 0)
        parcel.writeInt(hint)
        parcel.writeInt(hintTextColor)
        parcel.writeInt(inputTextColor)
        parcel.writeInt(cameraIcon)
        parcel.writeInt(photoIcon)
        // Last item in the stream; the Parcel constructor reads it with
        // SendPhotoCardStyle.createFromParcel after the five ints.
        sendPhotoCardStyle.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Also called directly by CommunityMainStyle's Parcel constructor to read this style inline
     * from the parent's stream.
     */
    companion object CREATOR : Parcelable.Creator<CommunityNewPostStyle> {
        override fun createFromParcel(parcel: Parcel): CommunityNewPostStyle {
            return CommunityNewPostStyle(parcel)
        }

        /**
         * Returns null-filled slots for the framework to populate.
         */
        override fun newArray(size: Int): Array<CommunityNewPostStyle?> {
            return arrayOfNulls(size)
        }
    }

}
