/*
 * Builds a channel-info query whose reply Gson maps whole into ChannelInfo. The params carry the
 * app id, the user's guid and token from UserService.instance, the channel id and a bit mask from
 * NeedInfoBuilder naming the fields to return. Callers chain the builder's need* methods, each
 * setting one bit, and the constructor calls build() once to take the mask.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChannelInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson

class GetChannelInfoRequest(
    channelId: Long,
    builder: NeedInfoBuilder
) : IISRequest.DataInterface<ChannelInfo> {
    override val body: String? = null
    override val path: String = IISRequest.Path.GET_CHANNEL_INFO.value
    /**
     * Evaluated once at construction, so guid and token are those held by UserService when this
     * object is made; a later change is not seen by an already built request.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        Pair("Action", IISRequest.Action.GETAUTH.value),
        Pair("AppId", IISRequest.appId),
        Pair("Guid", UserService.instance.guid),
        Pair("AuthToken", UserService.instance.authToken),
        Pair("ChannelId", channelId),
        Pair("NeedInfo", builder.build())
    )
    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<ChannelInfo> {
        override fun deserialize(content: String): ChannelInfo {
            return Gson().fromJson(content, ChannelInfo::class.java)
        }
    }

    /**
     * Collects requested fields as OR-ed bits in one Int; calling the same need* method twice
     * leaves the mask unchanged.
     */
    class NeedInfoBuilder {
        /*
        需要的資訊 使用bit標示
         */
        private var currentRequiredInfo = 0
        /**
         * Each flag is a distinct power of two, from 1 (bit 0) up to 4096 (bit 12), so any
         * combination maps to a unique sum.
         */
        private val needDescription = 1 shl 0//描述
        private val needImage = 1 shl 1//頭像網址
        private val needFansCount = 1 shl 2//粉絲人數
        private val needLikeCount = 1 shl 3//讚數
        private val needArticleCount = 1 shl 4//文章數量
        private val needIsFollowed = 1 shl 5//是否追蹤
        private val needLevelInfo = 1 shl 6//等級資訊
        private val needDiamondInfo = 1 shl 7//鑽石
        private val needAnswersCount = 1 shl 8//回應數
        private val needAttentionCount = 1 shl 9//追蹤數量
        private val needMemberRegisterTime = 1 shl 10//會員註冊時間
        private val needClubInfo = 1 shl 11//俱樂部資訊
        private val needMemberClubInfo = 1 shl 12//會員俱樂部

        /**
         * 需要描述
         */
        fun needDescription(): NeedInfoBuilder {
            // OR keeps every bit set by earlier calls, so the need* methods can be chained in any
            // order with the same result.
            currentRequiredInfo = currentRequiredInfo or needDescription
            return this
        }

        /**
         * 需要大頭網址
         */
        fun needImage(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needImage
            return this
        }

        /**
         * 需要粉絲人數
         */
        fun needFansCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needFansCount
            return this
        }

        /**
         * 需要讚數
         */
        fun needLikeCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needLikeCount
            return this
        }

        /**
         * 需要文章數
         */
        fun needArticleCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needArticleCount
            return this
        }

        /**
         * 需要是否追蹤
         */
        fun needIsFollowed(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needIsFollowed
            return this
        }

        /**
         * 需要等級資訊
         */
        fun needLevelInfo(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needLevelInfo
            return this
        }

        /**
         * 需要鑽石
         */
        fun needDiamondInfo(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needDiamondInfo
            return this
        }

        /**
         * 需要迴應數
         */
        fun needAnswersCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needAnswersCount
            return this
        }

        /**
         * 需要追蹤數
         */
        fun needAttentionCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needAttentionCount
            return this
        }

        /**
         * 需要會員註冊時間
         */
        fun needMemberRegisterTime(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needMemberRegisterTime
            return this
        }

        /**
         * Sets bits 0 through 10, so on a fresh builder build() then returns 2047 (0x7FF).
         */
        fun needALL(): NeedInfoBuilder {
            needDescription()
            needImage()
            needFansCount()
            needLikeCount()
            needArticleCount()
            needIsFollowed()
            needLevelInfo()
            needDiamondInfo()
            needAnswersCount()
            needAttentionCount()
            needMemberRegisterTime()
            return this
        }

        /**
         * Returns the mask as accumulated, or 0 if no need* method was called; needImage() then
         * needLikeCount() gives 2 or 8 = 10.
         */
        fun build(): Int {
            return currentRequiredInfo
        }
    }
}
