/*
 * Lists the message kinds a chat post can carry, each with the numeric type code sent as
 * MessageType: 1 for text, 2 for image and 4 for sticker.
 */
package android.liqi.com.library.cmoney.client.service.requests

import java.io.File

/**
 * 發送訊息的型態
 *
 */
sealed class PostMessageType {

    abstract val messageType: Int

    data class Text(val content: String): PostMessageType() {

        override val messageType: Int = 1
    }

    data class Image(val filePath: String): PostMessageType() {

        /**
         * Reads the file length from disk again on each access.
         */
        val fileSize: Long
            get() = File(filePath).length()

        override val messageType: Int = 2
    }

    data class Sticker(val urlString: String): PostMessageType() {

        override val messageType: Int = 4
    }
}
