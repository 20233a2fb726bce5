/*
 * Builds the request that creates an article or replies to one, sending form params normally and a
 * multipart upload when a local image path is set. Scope picks the action and, for replies, adds
 * the article id. Config gathers the optional fields, which both params and multipartBody read at
 * call time. Because the two builders list the same optional fields separately, a new field must
 * be added to both. The Deserializer maps the reply onto PostArticleResponse with Gson.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.PostArticleResponse
import android.liqi.com.library.cmoney.client.network.MultipartBody
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.BitmapUtils
import android.liqi.com.library.utility.getCompressedUploadSizeImage
import android.liqi.com.library.utility.getFilePath
import android.liqi.com.library.utility.upLoadLimitSize
import android.widget.ImageView
import com.google.gson.Gson
import java.io.File

class PostArticleRequest(
    private val scope: Scope,
    private val content: String,
    private val config: Config = Config()
) : IISRequest.DataInterface<PostArticleResponse> {
    override val path: String = IISRequest.Path.MOBILECODE.value
    /**
     * A getter, so the list is rebuilt on each access from the current Config and UserService
     * values, not captured at construction.
     */
    override val params: List<Pair<String, Any?>>
        get() {
            val params: MutableList<Pair<String, Any?>> = mutableListOf(
                "action" to scope.action,
                "guid" to UserService.instance.guid,
                "authtoken" to UserService.instance.authToken,
                "appId" to IISRequest.appId,
                "Content" to content,
                "ArticleType" to config.articleType.code,
                "IsAnonymous" to config.isAnonymous
            )
            config.stockId
                ?.run { params.add("StockId" to this) }

            // AskBonus is sent only for ASK articles, whatever askBonus holds otherwise.
            if (config.articleType == ArticleType.ASK) {
                params.add("AskBonus" to config.askBonus)
            }
            // Tags are comma-joined, e.g. "2330:1" and "2317:-1" become "2330:1,2317:-1"; the key
            // is omitted when there are none.
            if (config.mentionTags.isNotEmpty()) {
                params.add("MentionTags" to config.mentionTags.joinToString(","))
            }
            config.stockImageUrl?.let {
                params.add("StockImage" to it)
            }
            config.clubChannelId?.let {
                params.add("ClubChannelId" to it)
            }
            config.isUseClubToPost?.let {
                params.add("IsUseClubToPost" to it)
            }
            config.videoUrl?.let {
                params.add("videoUrl" to it)
            }
            // Only a Reply carries ArticleId; Create posts have none.
            if (scope is Scope.Reply) {
                params.add("ArticleId" to scope.articleID)
            }
            return params.toList()
        }
    override val body: String? = null
    override val deserializer: Deserializer = Deserializer()

    /**
     * Takes the multipart path only when localImagePath is set; otherwise it returns the
     * interface's default, so the plain params are used.
     */
    override fun multipartBody(): List<MultipartBody>? {
        config.localImagePath
            ?.let {
                // Images above the upload limit are compressed into a new file first
                val imagePath = if (File(it).length() > BitmapUtils.upLoadLimitSize) {
                    val image = BitmapUtils.getCompressedUploadSizeImage(it, ImageView.ScaleType.CENTER)
                    // The compressed bitmap is recycled once its file path is obtained, so only
                    // the path may be used afterwards.
                    BitmapUtils.getFilePath(image).apply { image.recycle() }
                } else {
                    it
                }

                // Every part value is a string; a null guid or authtoken is sent as an empty
                // string.
                val params = mutableListOf<MultipartBody>(
                    MultipartBody.Data(scope.action, "Action"),
                    MultipartBody.Data(UserService.instance.guid.orEmpty(), "guid"),
                    MultipartBody.Data(UserService.instance.authToken.orEmpty(), "authtoken"),
                    MultipartBody.Data(IISRequest.appId.toString(), "appId"),
                    MultipartBody.Data(content, "Content"),
                    MultipartBody.FileData(File(imagePath), "Image", "image/jpeg"),
                    MultipartBody.Data(config.articleType.code.toString(), "ArticleType"),
                    MultipartBody.Data(config.isAnonymous.toString(), "IsAnonymous")
                )

                if (scope is Scope.Reply) {
                    params.add(MultipartBody.Data(scope.articleID.toString(), "ArticleId"))
                }
                config.stockId?.run {
                    params.add(MultipartBody.Data(this, "StockId"))
                }
                if (config.articleType == ArticleType.ASK) {
                    params.add(MultipartBody.Data(config.askBonus.toString(), "AskBonus"))
                }
                if (config.mentionTags.isNotEmpty()) {
                    params.add(MultipartBody.Data(config.mentionTags.joinToString(","), "MentionTags"))
                }
                config.stockImageUrl?.let {
                    params.add(MultipartBody.Data(it, "StockImage"))
                }
                config.clubChannelId?.let {
                    params.add(MultipartBody.Data(it.toString(), "ClubChannelId"))
                }
                config.isUseClubToPost?.let {
                    params.add(MultipartBody.Data(it.toString(), "IsUseClubToPost"))
                }
                config.videoUrl?.let {
                    params.add(MultipartBody.Data(it, "videoUrl"))
                }
                return params.toList()
            }
        return super.multipartBody()
    }

    sealed class Scope {
        class Create() : Scope() {
            override val action: String = IISRequest.Action.CREATEARTICLE.value
        }

        data class Reply(val articleID: Int) : Scope() {
            override val action: String = IISRequest.Action.REPLYARTICLE.value
        }

        abstract val action: String
    }

    enum class ArticleType(val code: Int) {
        NORMAL(1),
        ASK(2)
    }

    /**
     * Mutable holder for optional fields; settings changed after the request is built still apply,
     * since both builders read it on each call.
     */
    class Config {
        enum class Trend(val code: Int) {
            UP(1),
            FLAT(0),
            DOWN(-1)
        }

        var isAnonymous = false
        var articleType = ArticleType.NORMAL
        var stockId: String? = null
        var askBonus = 0
        val mentionTags = mutableListOf<String>()
        /**
         * Stores the tag as id and trend code, e.g. addTag("2330", Trend.UP) adds "2330:1";
         * duplicates are kept.
         */
        fun addTag(stockID: String, trend: Trend = Trend.FLAT) {
            mentionTags.add("$stockID:${trend.code}")
        }

        var localImagePath: String? = null
        var stockImageUrl: String? = null
        var clubChannelId: Long? = null
        var isUseClubToPost: Boolean? = null
        var videoUrl: String? = null
    }

    class Deserializer : IISResponseDeserializable<PostArticleResponse> {
        /**
         * Parses the whole body with Gson, which returns null for empty content.
         */
        override fun deserialize(content: String): PostArticleResponse? {
            return Gson().fromJson<PostArticleResponse>(
                content, PostArticleResponse::class.java
            )
        }
    }
}
