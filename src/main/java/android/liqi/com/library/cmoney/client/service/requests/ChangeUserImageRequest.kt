/*
 * Builds the request that changes a user's picture, in one of two shapes picked by the factory
 * methods. With isUseFbImage set, the fields go out as plain parameters and there is no multipart
 * body. For an upload, params is null, and the same fields plus the JPEG file are sent as
 * multipart parts. Both shapes target the login-check path, and Gson parses the reply into
 * ChangeUserImageResult.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChangeUserImageResult
import android.liqi.com.library.cmoney.client.network.MultipartBody

import com.google.gson.Gson

import java.io.File

/**
 * The constructor is private, so filePath is null only in the isUseFbImage case and is always
 * supplied for an upload.
 */
internal class ChangeUserImageRequest private constructor(private val filePath: String?,
                                                          private val isUseFbImage: Boolean,
                                                          private val guid: String,
                                                          private val authToken: String) : IISRequest.DataInterface<ChangeUserImageResult> {


    override val body: String?
        get() = null

    override val path: String = IISRequest.Path.LOGINCHECK.value


    /**
     * Recomputed on every access. It is null for an upload, where these fields travel in
     * multipartBody instead.
     */
    override val params: List<Pair<String, Any>>?
        get() {
            if (isUseFbImage) {
                val params = ArrayList< Pair<String, Any>>()

                params.add(Pair("action", IISRequest.Action.CHANGE_USER_IMAGE.value))
                params.add(Pair("guid", guid))
                params.add(Pair("AuthToken", authToken))
                params.add(Pair("AppId", IISRequest.appId))
                params.add(Pair("isUseFbImage", isUseFbImage))

                return params
            }

            return null
        }

    override fun multipartBody(): List<MultipartBody>? {
        if(isUseFbImage){
            return null
        }

        val bodyList = ArrayList<MultipartBody>()

        bodyList.add(MultipartBody.Data(IISRequest.Action.CHANGE_USER_IMAGE.value, "action"))
        bodyList.add(MultipartBody.Data(guid, "guid"))
        bodyList.add(MultipartBody.Data(authToken, "AuthToken"))
        // Multipart parts take strings, so AppId and the flag are converted, and the flag is
        // always "false" on this path.
        bodyList.add(MultipartBody.Data(IISRequest.appId.toString(), "AppId"))
        bodyList.add(MultipartBody.Data(isUseFbImage.toString(), "isUseFbImage"))
        // Only UpLoadFile reaches this line, so filePath is set. The part is labeled image/jpeg
        // whatever the file actually holds.
        bodyList.add(MultipartBody.FileData(File(filePath), "image", "image/jpeg"))

        return bodyList
    }

    override val deserializer: Deserializer = Deserializer()

    inner class Deserializer : IISResponseDeserializable<ChangeUserImageResult> {
        override fun deserialize(content: String): ChangeUserImageResult? {
            // Gson returns null for empty content rather than throwing.
            return Gson().fromJson(content, ChangeUserImageResult::class.java)
        }
    }

    companion object {
        fun UseFbImage(guid: String, authToken: String) : ChangeUserImageRequest{
            return ChangeUserImageRequest(null, true, guid, authToken)
        }

        fun UpLoadFile(filePath: String, guid: String, authToken: String) : ChangeUserImageRequest{
            return ChangeUserImageRequest(filePath, false, guid, authToken)
        }
    }
}
