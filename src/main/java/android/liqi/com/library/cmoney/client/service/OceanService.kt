/*
 * Groups article, channel, club and announcement operations. Each one wraps its arguments in a
 * matching request object, sends it through one shared Client with post and returns post's result
 * unchanged. No state besides that client is kept between calls, so the methods can be called in
 * any order. The instance property creates the object once and registers it with SharedManager,
 * whose clear drops the reference so that the next access starts over.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.ChannelManagerRequest
import android.liqi.com.library.cmoney.client.service.requests.DeleteArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetChannelInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetOceanChannelInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetOceanSingleArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetRelevantCommentsRequest
import android.liqi.com.library.cmoney.client.service.requests.HasJoinedClubRequest
import android.liqi.com.library.cmoney.client.service.requests.ImpeachArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.JoinClubRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanChannelLatestArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanCreateOrUpdateAnnouncementsRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanReadAnnouncementsRequest
import android.liqi.com.library.cmoney.client.service.requests.OceanRemoveAnnouncementsRequest
import android.liqi.com.library.manager.SharedManager

internal class OceanService : SharedManager.SharedProtocol {

    companion object {
        private var private_instance: OceanService? = null

        /**
         * A getter rather than a stored value: every read checks the reference, so after clear a
         * new instance is built and registered.
         */
        val instance: OceanService get() {
            if (private_instance == null) {
                private_instance = OceanService()
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }
            return private_instance!!
        }
    }

    /**
     * Created lazily and shared by every request method of this instance.
     */
    private val client by lazy { Client() }

    fun impeachArticle(id: Long, reason: String) = ImpeachArticleRequest(
        id,
        reason
    ).let { client.post(it) }

    fun deleteArticle(articleID: Int, guid: String, authToken: String) =
        DeleteArticleRequest(articleID, guid, authToken).let { client.post(it) }

    fun fetchArticle(
        stockIdList: List<String>,
        scope: OceanArticleRequest.Scope,
        config: OceanArticleRequest.Config
    ) = OceanArticleRequest(
        stockIdList,
        scope,
        config
    ).let { request -> client.post(request) }


    /**
     * articleNeedInfo is passed through unchanged as a plain Int.
     */
    fun getSingleArticle(articleID: Int, articleNeedInfo: Int) = GetOceanSingleArticleRequest(
        articleID,
        articleNeedInfo
    ).let { request -> client.post(request) }

    fun getChannelInfo(channelId: Long, needInfoBuilder: GetChannelInfoRequest.NeedInfoBuilder) =
        GetOceanChannelInfoRequest(channelId, needInfoBuilder).let { request -> client.post(request) }

    fun getChannelManager(
        channelId: Long,
        needInfoBuilder: ChannelManagerRequest.NeedInfoBuilder
    ) = ChannelManagerRequest(channelId, needInfoBuilder).let { client.post(it) }

    /**
     * Callers that omit relation get Relation.ALL.
     */
    fun checkHasJoinedClub(channelId: Long, relation: HasJoinedClubRequest.Relation = HasJoinedClubRequest.Relation.ALL) =
        HasJoinedClubRequest(channelId, relation).let { client.post(it) }

    /**
     * message may be null, which is also the default, and goes to JoinClubRequest as given.
     */
    fun joinClub(channelId: Long, message: String? = null) = JoinClubRequest(channelId, message).let {
        client.post(it)
    }

    /**
     * All six arguments are handed to the request in the same order; baseArticleId and fetchCount
     * are not checked here, so zero or negative values reach the request as given.
     */
    fun getChannelLatestArticle(guid: String, authToken: String, channelIdList: List<Long>, baseArticleId: Long, fetchCount: Int, needInfo: OceanChannelLatestArticleRequest.NeedInfo) =
        OceanChannelLatestArticleRequest(guid, authToken, channelIdList, baseArticleId, fetchCount, needInfo).let {
            client.post(it)
        }

    fun readAnnouncements(guid: String, authToken: String, channelId: Long) =
        OceanReadAnnouncementsRequest(guid, authToken, channelId).let { request -> client.post(request) }

    /**
     * Takes the same arguments as removeAnnouncements; the two differ only in the request class
     * they build.
     */
    fun createAnnouncements(guid: String, authToken: String, channelId: Long, articleId: Int) =
        OceanCreateOrUpdateAnnouncementsRequest(guid, authToken, channelId, articleId).let { request -> client.post(request) }

    fun removeAnnouncements(guid: String, authToken: String, channelId: Long, articleId: Int) =
        OceanRemoveAnnouncementsRequest(guid, authToken, channelId, articleId).let { request -> client.post(request) }

    /**
     * An empty articleIds list is not filtered out and is still posted.
     */
    fun getRelevantComments(articleIds: List<Long>) =
        GetRelevantCommentsRequest(articleIds).let {
            client.post(it)
        }

    override fun clear() {
        // Drops only the reference, so any caller still holding the old instance can keep using it
        // and its client.
        private_instance = null
    }
}
