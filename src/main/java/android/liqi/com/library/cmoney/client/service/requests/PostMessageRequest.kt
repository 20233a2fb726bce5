/*
 * Builds a chat-room post request for one of three message kinds and turns the server reply into a
 * success flag. Text and sticker posts are sent as form parameters from params. Image posts are
 * sent only through multipartBody, which uploads the picture together with a thumbnail. Each of
 * the two returns null for the kinds the other one handles. Both use the roomID, guid and message
 * type given to the constructor, and the Deserializer reads the reply's ResponseCode.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.MultipartBody
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.utility.BitmapUtils
import android.liqi.com.library.utility.getBitmap
import android.liqi.com.library.utility.getCompressedImage
import android.liqi.com.library.utility.getCompressedUploadSizeImage
import android.liqi.com.library.utility.getFilePath
import android.liqi.com.library.utility.upLoadLimitSize
import android.widget.ImageView
import java.io.File
import android.liqi.com.library.cmoney.client.service.requests.CMTalkRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.CMTalkRequest.Path

/**
 * Chat room 發佈訊息
 *
 * @property roomID 聊天室
 * @property messageType 發入的型態
 * @param guid guid
 */
class PostMessageRequest(private val roomID: Int, private val messageType: PostMessageType, private val guid: String): CMTalkRequest.DataInterface<Boolean> {

    override val body: String? = null

    override val path: String = Path.CHAT_ROOM.value

    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        // Returns true only when the parsed reply has ResponseCode 1; a reply that does not parse
        // to a JSON object gives false.
        override fun deserialize(content: String): Boolean {
            return JsonObjectDeserializer().deserialize(content)?.let {
                it.get("ResponseCode").asInt == 1
            } ?: false
        }
    }

    override val params: List<Pair<String, Any>>?
        get() {
            // Image posts carry their fields in the multipart form instead, so no plain parameters
            // are built for them.
            when (messageType) {
                is PostMessageType.Image -> {
                    return null
                }
                else -> {}
            }
            return mutableListOf<Pair<String, Any>>(
                Pair("Action", Action.POST_MESSAGE.value),
                Pair("RoomId", roomID),
                Pair("Guid", guid),
                Pair("MessageType", messageType.messageType)
            ).apply {
                // Adds the one content field each kind needs: the text for Text, or the sticker
                // address for Sticker. Image never reaches this point because of the early return
                // above.
                when (messageType) {
                    is PostMessageType.Text -> {
                        add(Pair("Message", messageType.content))
                    }
                    is PostMessageType.Sticker -> {
                        add(Pair("StickerUrl", messageType.urlString))
                    }
                    else -> {}
                }
            }.toList()
        }

    override fun multipartBody(): List<MultipartBody>? {
        when (messageType) {
            is PostMessageType.Image -> {
                var originalFilePath = messageType.filePath
                val fileSize = File(originalFilePath).length()
                val limitSize = BitmapUtils.upLoadLimitSize
                // A file over the upload limit is recompressed, and the new file path replaces the
                // original, so the full image part below sends the smaller file. The bitmap is
                // recycled once its file path has been taken.
                if (fileSize > limitSize) {
                    if (fileSize > limitSize) {
                        val resizedBitmap = BitmapUtils.getCompressedUploadSizeImage(originalFilePath, ImageView.ScaleType.CENTER)
                        originalFilePath = BitmapUtils.getFilePath(resizedBitmap)
                        resizedBitmap.recycle()
                    }
                }
                val fileBitmap = BitmapUtils.getBitmap(originalFilePath)
                if (fileBitmap != null) {
                    var filePath = originalFilePath
                    // The thumbnail is scaled to 200 wide and keeps the aspect ratio, so 800x600
                    // gives 200x150. Images 200 wide or narrower reuse the same file for both
                    // parts.
                    if (fileBitmap.width > 200) {
                        val toWidth = 200.0
                        val toHeight = fileBitmap.height * (toWidth / fileBitmap.width)
                        filePath = BitmapUtils.getCompressedImage(originalFilePath, ImageView.ScaleType.CENTER, toWidth, toHeight)
                    }

                    return listOf(
                        MultipartBody.Data(Action.POST_MESSAGE.value, "Action"),
                        MultipartBody.Data(roomID.toString(), "RoomId"),
                        MultipartBody.Data(guid, "Guid"),
                        MultipartBody.Data(messageType.messageType.toString(), "MessageType"),
                        MultipartBody.FileData(File(originalFilePath), "Image", "image/jpeg"),
                        MultipartBody.FileData(File(filePath), "Thumbail", "image/jpeg")
                    )
                }
                else {
                    // When the file cannot be decoded into a bitmap, no body is built at all.
                    return null
                }
            }
            else -> {}
        }
        return null
    }
}
