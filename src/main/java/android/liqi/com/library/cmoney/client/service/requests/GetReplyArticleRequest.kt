/*
 * Requests the replies to one article through the MOBILECODE path, taking guid and token from the
 * caller rather than from UserService.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

class GetReplyArticleRequest(articleID: Int, guid: String, accessToken: String): IISRequest.DataInterface<ArrayList<Article>>{

    override val body: String? = null
    override val path = IISRequest.Path.MOBILECODE.value
    override val params = listOf<Pair<String, Any>>(
            "action" to IISRequest.Action.GETREPLYARTICLELIST.value,
            "guid" to guid,
            "authtoken" to accessToken,
            "appid" to appId,
            "articleId" to articleID)
    /**
     * Replies are parsed with GetArticleRequest's deserializer, so they share its article format.
     */
    override val deserializer = GetArticleRequest.Deserializer()
}
