/*
 * Gathers what the OceanService requests share: the app id, a helper that turns pairs into a body
 * map, the endpoint paths, and an interface that gives each request JSON headers and the
 * OceanService base path. Each request class implements DataInterface and supplies its own path,
 * body, params and deserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.network.MultipartBody
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class OceanRequest {
    companion object {
        /**
         * Set once, when the companion is first used, and keeps that value afterwards.
         */
        val appId = APIClientManager.sharedManager.appID

        /**
         * The JSON body of a request that sends only the given pairs.
         */
        fun data(params: List<Pair<String, Any?>>): Map<String, Any?> = params.toMap()
    }
    /**
     * Paths containing %d must go through format with a channel id before use; the others have no
     * placeholder.
     */
    enum class Path(val value:String) {
        IMPEACH_ARTICLE("/api/SetArticle/ImpeachArticle"),
        LAST_ARTICLE("/api/Article/GetStockLatestArticle"),
        POPULAR_ARTICLE("/api/Article/GetStockPopularArticle"),
        CHANNEL_INFO("/api/GetChannel/GetChannelInfo"),
        CHANNEL_MANAGER("/api/GetClub/GetMangerList"),
        HAS_JOINED_CLUB("/api/GetClub/CheckHasJoinedClub"),
        JOIN_CLUB("/api/SetClub/JoinClub"),
        DELETE_ARTICLE("/api/SetArticle/DeleteArticle"),
        GetChannelLatestArticle("/api/Article/GetChannelLatestArticle"),
        ReadAnnouncements("/api/club/%d/readannouncements"),
        CreateOrUpdateAnnouncement("/api/club/%d/createorupdateannouncement"),
        RemoveAnnouncement("/api/club/%d/removeannouncement"),
        LAST_ARTICLE_FROM_GETARTICLELIST("/api/GetArticleList/GetStockLatestArticleList"),
        POPULAR_ARTICLE_FROM_GETARTICLELIST("/api/GetArticleList/GetStockPopularArticleList"),
        GET_SINGLE_ARTICLE("/api/Article/GetSingleArticleV2")
    }
    interface DataInterface<T : Any>: BasicClient.DataInterface<T> {
        override val baseHeaders: Map<String, String>
            get() = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json"
            )
        /**
         * A getter, so it is rebuilt on each access from the manager's current baseUrl.
         */
        override val basePath: String
            get() = "${APIClientManager.sharedManager.baseUrl}/OceanService"
        override val headers: Map<String, String>?
            get() = null
        override fun multipartBody(): List<MultipartBody>? {
            return super.multipartBody()
        }
    }
}
