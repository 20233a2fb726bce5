/*
 * Implements the Ocean mobile data source by calling MobileServiceOcean for forum pages, post
 * details, likes, replies and new posts, all on the injected IO dispatcher. Each public method
 * wraps its call in runCatching, turns an HTTP failure, an empty body or an error in the body into
 * a thrown exception, and passes the final Result to the caller's block instead of returning it.
 * Multipart calls send every text field as a text/plain body. newPost first runs dealImageFile,
 * which decodes the first image, compresses it to a temp file, records its path in photoPathDao
 * and builds the upload part.
 */
package com.privovio.community.source.remote.service.mobile.ocean

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.DisplayMetrics
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.CommunityError
import com.privovio.community.source.local.photo.PhotoPath
import com.privovio.community.source.local.photo.PhotoPathDao
import com.privovio.community.source.remote.exception.EmptyBodyException
import com.privovio.community.source.remote.response.mobileservice.CompleteArticle
import com.privovio.community.source.remote.response.mobileservice.LikeArticleComplete
import com.privovio.community.source.remote.response.mobileservice.NewPostComplete
import com.privovio.community.source.remote.response.mobileservice.ReplyComplete
import com.privovio.community.source.remote.response.mobileservice.SingleArticle
import com.privovio.community.source.remote.response.mobileservice.witherror.CompleteArticleWithError
import com.privovio.community.source.remote.response.mobileservice.witherror.SingleArticleWithError
import com.privovio.community.source.remote.service.mobile.ocean.exception.OceanV0Exception
import com.privovio.community.utils.storage.ImageFileHelper
import com.privovio.community.variable.newpost.NewPostNormal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import java.io.File

/**
 * Ocean 版本
 */
class RemoteOceanMobileDataSource internal constructor(
    private val context: Context,
    private val photoPathDao: PhotoPathDao,
    private val mobileServiceOcean: MobileServiceOcean,
    private val imageFileHelper: ImageFileHelper = ImageFileHelper(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : OceanDataSourceV0 {

    /**
     * Returns whatever withContext yields, which is the Unit from block; the article list reaches
     * the caller only through block.
     */
    override suspend fun getForumPage(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CompleteArticle>) -> Unit
    ) = withContext(ioDispatcher) {
        // runCatching yields a Result of a Result, and getOrElse unwraps it: the inner success is
        // returned as is, and any Throwable thrown inside becomes a failure.
        val result = runCatching {
            // The single channelId goes out as the channelIdList string, so channel 12 is sent as
            // "12".
            val response =
                mobileServiceOcean.getChannelLatestArticles(
                    appId = apiParam.appId,
                    guid = apiParam.guid,
                    authToken = apiParam.authToken,
                    channelIdList = channelId.toString(),
                    baseArticleId = baseArticleId,
                    fetchCount = fetchCount,
                    isIncludeLimitedAskArticle = false
                )
            if (true == response.isSuccessful) {
                val completeArticleWithError = response.body() ?: throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.GET_LATEST_ARTICLES,
                    exception = HttpException(response)
                )

                // A body that arrives with a successful HTTP status still counts as an error when
                // either code or message is set, so a null code with a non-null message takes the
                // else branch and gives a SERVER error.
                if (null != completeArticleWithError.code || null != completeArticleWithError.message) {
                    //伺服器回復包含錯誤訊息
                    when (completeArticleWithError.code) {
                        //auth 過期
                        101 -> throw CommunityError(
                            code = CommunityError.Code.AUTH,
                            api = CommunityError.API.GET_LATEST_ARTICLES,
                            exception = HttpException(response)
                        )
                        //其他錯誤
                        else -> throw CommunityError(
                            code = CommunityError.Code.SERVER,
                            api = CommunityError.API.GET_LATEST_ARTICLES,
                            exception = HttpException(response)
                        )
                    }
                } else {
                    //success
                    val realResponse = completeArticleWithError.toRealResponse()
                    // Reached only when both code and message are null; toRealResponse converts
                    // the with-error wrapper into the CompleteArticle type the callback expects.
                    Result.success(realResponse)
                }

            } else {
                throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.GET_LATEST_ARTICLES,
                    exception = HttpException(response)
                )
            }
        }.getOrElse {
            // Carries the CommunityError thrown above, or any exception thrown by the service call
            // itself, to block.
            Result.failure(exception = it)
        }

        // Runs inside withContext, so block executes on ioDispatcher and must switch threads
        // itself if it touches UI.
        block.invoke(result)
    }

    /**
     * Follows the same flow as getForumPage but for one article: HTTP failure, an empty body or an
     * error field in the body each become a CommunityError tagged GET_POST_DETAIL.
     */
    override suspend fun fetchDetail(
        apiParam: MemberApiParam,
        id: Long,
        block: suspend (Result<SingleArticle>) -> Unit
    ) = withContext(ioDispatcher) {
        val result = runCatching {
            val response =
                mobileServiceOcean.getPostDetail(
                    appId = apiParam.appId,
                    guid = apiParam.guid,
                    authToken = apiParam.authToken,
                    articleId = id
                )
            if (true == response.isSuccessful) {
                val singleArticleWithError = response.body() ?: throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.GET_POST_DETAIL,
                    exception = HttpException(response)
                )
                // Error code 101 maps to CommunityError.Code.AUTH and any other value, including
                // null, maps to SERVER.
                if (null != singleArticleWithError.code || null != singleArticleWithError.message) {
                    when (singleArticleWithError.code) {
                        //auth 過期
                        101 -> throw CommunityError(
                            code = CommunityError.Code.AUTH,
                            api = CommunityError.API.GET_POST_DETAIL,
                            exception = HttpException(response)
                        )
                        //其他錯誤
                        else -> throw CommunityError(
                            code = CommunityError.Code.SERVER,
                            api = CommunityError.API.GET_POST_DETAIL,
                            exception = HttpException(response)
                        )
                    }
                } else {
                    //success
                    val singleArticle = singleArticleWithError.toRealResponse()
                    Result.success(singleArticle)
                }
            } else {
                throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.GET_POST_DETAIL,
                    exception = HttpException(response)
                )
            }
        }.getOrElse {
            Result.failure(exception = it)
        }

        block.invoke(result)
    }

    /**
     * Unlike the article calls, this body has no error fields to inspect; success depends only on
     * a non-null body with a non-null isSuccess.
     */
    override suspend fun likeArticle(
        apiParam: MemberApiParam,
        id: Long,
        block: suspend (Result<LikeArticleComplete>) -> Unit
    ) = withContext(ioDispatcher) {
        val result = runCatching {
            val response = mobileServiceOcean.likePost(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                articleId = id
            )

            if (true == response.isSuccessful) {
                val complete = response.body()
                // Any non-null isSuccess passes, whatever its value, so the callback receives the
                // body and must read isSuccess itself.
                if (null != complete && null != complete.isSuccess) {
                    //success
                    Result.success(complete)
                } else {
                    throw CommunityError(
                        code = CommunityError.Code.SERVER,
                        api = CommunityError.API.LIKE_POST,
                        exception = HttpException(response)
                    )
                }
            } else {
                throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.LIKE_POST,
                    exception = HttpException(response)
                )
            }
        }.getOrElse {
            Result.failure(exception = it)
        }

        block(result)
    }

    override suspend fun replyArticle(
        apiParam: MemberApiParam,
        id: Long,
        text: String,
        block: suspend (Result<ReplyComplete>) -> Unit
    ) = withContext(ioDispatcher) {
        // The reply is sent as multipart, so each field, including the numeric appId, is turned
        // into a string and then into a text/plain RequestBody.
        val result = runCatching {
            val response = mobileServiceOcean.replyPost(
                appId = apiParam.appId.toString().createRequestBody(),
                guid = apiParam.guid.createRequestBody(),
                authToken = apiParam.authToken.createRequestBody(),
                articleId = id,
                content = text.createRequestBody(),
            )

            if (true == response.isSuccessful) {
                val complete = response.body()
                // Applies the same rule as likeArticle: a non-null body with a non-null isSuccess
                // counts as success.
                if (null != complete && null != complete.isSuccess) {
                    Result.success(complete)
                } else {
                    throw CommunityError(
                        code = CommunityError.Code.SERVER,
                        api = CommunityError.API.LIKE_REPLY,
                        exception = HttpException(response)
                    )
                }
            } else {
                throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.LIKE_REPLY,
                    exception = HttpException(response)
                )
            }
        }.getOrElse {
            Result.failure(exception = it)
        }

        block(result)
    }

    /**
     * Errors here differ from the other calls: an empty body raises EmptyBodyException, a failed
     * status raises HttpException, and isSuccess other than true raises OceanV0Exception, rather
     * than CommunityError.
     */
    override suspend fun newPost(
        apiParam: MemberApiParam,
        data: NewPostNormal,
        block: suspend (Result<NewPostComplete>) -> Unit
    ) = withContext(ioDispatcher) {
        val result = runCatching {

            // A tag with key K and bullBear value V becomes "K:V", and tags are joined with
            // commas, so two tags give "K1:V1,K2:V2"; a null or empty list sends an empty string.
            val mentionTags = data.mentionTags
                ?.joinToString(separator = ",") { "${it.stockKey}:${it.bullBear.value}" }
                ?: ""

            // Stays null when there is no image or processing fails, in which case the post is
            // sent without an image part.
            var imageBody: MultipartBody.Part? = null
            // Only the first image's path is used, and a null path is still passed on because
            // dealImageFile handles null itself.
            data.images
                ?.firstOrNull()
                ?.filePath
                .let {
                    // dealImageFile returns only after block has run, so imageBody is set before
                    // the request below is built; an exception it throws, such as a failure to
                    // open the stream, fails the whole post through runCatching.
                    dealImageFile(imageUri = it) { imageResult ->
                        imageBody = imageResult.getOrNull()
                    }
                }

            val response = mobileServiceOcean.newPost(
                appId = apiParam.appId.toString().createRequestBody(),
                guid = apiParam.guid.createRequestBody(),
                authToken = apiParam.authToken.createRequestBody(),
                content = data.content.createRequestBody(),
                mentionTags = mentionTags.createRequestBody(),
                clubChannelId = data.clubChannelId.toString().createRequestBody(),
                image = imageBody
            )
            val body = if (response.isSuccessful) {
                response.body() ?: throw EmptyBodyException()
            } else {
                throw HttpException(response)
            }
            // A null isSuccess counts as failure too; a missing responseCode becomes -1 and a
            // missing errorMessage becomes an empty string.
            if (body.isSuccess != true) {
                throw OceanV0Exception(
                    code = body.responseCode ?: -1,
                    message = body.errorMessage ?: ""
                )
            } else {
                Result.success(body)
            }
        }.getOrElse {
            Result.failure(it)
        }

        block(result)
    }

    /**
     * 處理傳進來的 imageUri
     *
     * @param imageUri 要上傳的圖 uri
     * @param block 回復參數 result:kotlin.Result<okhttp3.MultipartBody.Part> ，如果圖片處理失敗會得到 failure
     */
    internal suspend fun dealImageFile(
        imageUri: Uri?,
        block: (Result<MultipartBody.Part>) -> Unit
    ) = withContext(ioDispatcher) {
        // A null uri gives an immediate failure without touching the content resolver.
        val result = if (null != imageUri) {
            var tempFile: File? = null

            // The stream is closed by use once decoding ends; if the stream or the decoded bitmap
            // is null, the also block is skipped and tempFile stays null.
            context.contentResolver.openInputStream(imageUri)?.use {
                BitmapFactory.decodeStream(it, null, XXHIGH_DENSITY_PHOTO)
            }?.also { readImage ->
                val imageQuality = imageFileHelper.getImageQuality(readImage.byteCount)
                // The file name comes from the current time in milliseconds.
                val imageName = "temp_${System.currentTimeMillis()}"
                // Compression quality is chosen by imageFileHelper from the decoded bitmap's byte
                // count.
                tempFile = imageFileHelper.getCompressImageFile(
                    context = context,
                    sourceBmp = readImage,
                    fileName = imageName,
                    quality = imageQuality
                )
            }

            // The compressed file's absolute path is stored in photoPathDao before the upload part
            // is built, so it is recorded even if the request later fails.
            val part = tempFile?.let {
                photoPathDao.insertPath(photoPath = PhotoPath(photoPath = it.absolutePath))

                // The form field is named "Image", the temp file name is sent as the file name,
                // and the whole file is streamed as the body.
                MultipartBody.Part.createFormData(
                    "Image",
                    it.name,
                    body = it.asRequestBody("multipart/form-data".toMediaType())
                )
            }
            // A null part means the decode or the compression produced no file.
            if (null == part) {
                Result.failure(IllegalArgumentException("MultipartBody.Part is null"))
            } else {
                Result.success(part)
            }
        } else {
            Result.failure(IllegalArgumentException("imageUri is null."))
        }

        block.invoke(result)
    }

    /**
     * Every multipart text field, including the ids, is wrapped as text/plain.
     */
    private fun String.createRequestBody(): RequestBody =
        this.toRequestBody("text/plain".toMediaType())

    /**
     * XXHIGH_DENSITY_PHOTO is one Options instance reused by every call to dealImageFile.
     */
    companion object {
        /**
         * 以 xxxhdpi 密度解碼圖片的參數
         */
        private val XXHIGH_DENSITY_PHOTO = BitmapFactory.Options().apply {
            this.inDensity = DisplayMetrics.DENSITY_XXXHIGH
        }
    }
}
