/*
 * Contract for video entries: title, subtitle, creation time, view count, thumbnail and viewed
 * flag.
 */
package android.liqi.com.library.cmoney.client.model

interface VideoInfo {
    var title: String
    var subTitle: String
    var createTime: Long
    var viewCount: Int
    var thumbnailUtil: String
    var hasViewed: Boolean
}
