/*
 * Club announcement wrapper parsed by Gson; the Article key holds one ArticleInfo.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import com.google.gson.annotations.SerializedName

data class ClubAnnouncements(@SerializedName("Article") val article: ArticleInfo)
