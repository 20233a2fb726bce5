package com.privovio.community.source.remote.service.mobile.ocean

import com.privovio.community.source.remote.response.mobileservice.LikeArticleComplete
import com.privovio.community.source.remote.response.mobileservice.NewPostComplete
import com.privovio.community.source.remote.response.mobileservice.ReplyComplete
import com.privovio.community.source.remote.response.mobileservice.witherror.CompleteArticleWithError
import com.privovio.community.source.remote.response.mobileservice.witherror.SingleArticleWithError

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Every call posts to the same MobileCode.ashx endpoint, and the action value picks the operation.
 * Field names are sent exactly as written. Their casing differs between methods (Action versus
 * action, AppId versus appid), so changing one changes the request. Form methods send Int, Long
 * and Boolean values in their string form, so isIncludeLimitedAskArticle goes out as true or
 * false. Multipart methods take each text value as a text/plain RequestBody. The image part is
 * required, while a null stockId is left out of the request. Unless they are overridden, newPost
 * sends ArticleType 1 with IsUseClubToPost false, and replyPost sends IsUseClubToReply false, so
 * both post as a person rather than as the club. Every method returns Response, so error statuses
 * are not thrown, and callers must check isSuccessful themselves.
 */
internal interface MobileServiceOcean {

    //region getChannelLatestArticles
    /**
     * 取得社團頻道最新版面
     * @param appId appId
     * @param guid guid
     * @param authToken authToken
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/MobileCode.ashx")
    suspend fun getChannelLatestArticles(
        @Field("Action") action: String = "getchannellatestarticles",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("ChannelIdList") channelIdList: String,
        @Field("BaseArticleId") baseArticleId: Long,
        @Field("FetchCount") fetchCount: Int,
        @Field("IsIncludeLimitedAskArticle") isIncludeLimitedAskArticle: Boolean,
    ): Response<CompleteArticleWithError>
    //endregion

    //region getForumLatestArticles
    /**
     * 取得主看板最新文章，包含熱門文/精華文
     * @param action action
     * @param appId appId
     * @param guid guid
     * @param authToken authToken
     * @param baseArticleId 最後一筆文章id 取後面文章時使用 0為取最新的fetchCount篇
     * @param fetchCount 筆數
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/MobileCode.ashx")
    suspend fun getForumLatestArticles(
        @Field("action") action: String = "getforumlatestarticles",
        @Field("appid") appId: Int,
        @Field("guid") guid: String,
        @Field("authtoken") authToken: String,
        @Field("baseArticleId") baseArticleId: Long,
        @Field("fetchCount") fetchCount: Int,
        @Field("IsIncludeLimitedAskArticle") isIncludeLimitedAskArticle: Boolean,
    ): Response<CompleteArticleWithError>
    //endregion

    //region getPostDetail
    /**
     * 單篇文章完整內容內容
     * @param action action
     * @param appId appId
     * @param guid guid
     * @param authToken authToken
     * @param articleId 要取得的文章id
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/MobileCode.ashx")
    suspend fun getPostDetail(
        @Field("Action") action: String = "getsinglearticle",
        @Field("AppId") appId: Int,
        @Field("Guid") guid: String,
        @Field("AuthToken") authToken: String,
        @Field("ArticleId") articleId: Long,
    ): Response<SingleArticleWithError>
    //endregion

    //region likePost
    /**
     * 按讚或取消讚
     * @param action action
     * @param appId appId
     * @param guid guid
     * @param authToken authToken
     * @param articleId 要按讚的文章id
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/MobileCode.ashx")
    suspend fun likePost(
        @Field("action") action: String = "LikeArticle",
        @Field("appid") appId: Int,
        @Field("guid") guid: String,
        @Field("authtoken") authToken: String,
        @Field("ArticleId") articleId: Long,
    ): Response<LikeArticleComplete>
    //endregion

    //region newPost
    /**
     * 發表新文章
     * @param action action
     * @param guid guid
     * @param authToken authToken
     * @param appId appId
     * @param content 文章內容
     * @param articleType 文章類型 [ArticleType]
     * @param mentionTags 提及或繪製股線的股票名稱字串
     * @param clubChannelId 發表到社團的哪個頻道 Id
     * @param image 圖片資料
     * @param isUseClubToPost 發文者為社團或個人
     */
    @Multipart
    @POST("MobileService/ashx/MobileCode.ashx")
    suspend fun newPost(
        @Part("action") action: RequestBody = "CreateArticle".toRequestBody("text/plain".toMediaType()),
        @Part("guid") guid: RequestBody,
        @Part("authtoken") authToken: RequestBody,
        @Part("appId") appId: RequestBody,
        @Part("Content") content: RequestBody,
        @Part("ArticleType") articleType: RequestBody = "1".toRequestBody("text/plain".toMediaType()),
        @Part("MentionTags") mentionTags: RequestBody,
        @Part("ClubChannelId") clubChannelId: RequestBody,
        @Part image: MultipartBody.Part?,
        @Part("IsUseClubToPost") isUseClubToPost: RequestBody = "false".toRequestBody("text/plain".toMediaType())
    ): Response<NewPostComplete>
    //endregion

    //region replyPost
    /**
     * 回覆主文章/回覆留言
     * @param action action
     * @param guid guid
     * @param authToken authToken
     * @param appId appId
     * @param stockId 個股id
     * @param articleId 回復文章id
     * @param content 文章內容
     * @param image 圖片資料
     */
    @Multipart
    @POST("MobileService/ashx/MobileCode.ashx")
    suspend fun replyPost(
        @Part("action") action: RequestBody = "ReplyArticle".toRequestBody("text/plain".toMediaType()),
        @Part("guid") guid: RequestBody,
        @Part("authtoken") authToken: RequestBody,
        @Part("appId") appId: RequestBody,
        @Part("StockId") stockId: RequestBody? = null,
        @Part("ArticleId") articleId: Long,
        @Part("Content") content: RequestBody,
        @Part image: MultipartBody.Part? = null,
        @Part("IsUseClubToReply") isUseClubToReply: RequestBody = "false".toRequestBody("text/plain".toMediaType())
    ): Response<ReplyComplete>
    //endregion
}
