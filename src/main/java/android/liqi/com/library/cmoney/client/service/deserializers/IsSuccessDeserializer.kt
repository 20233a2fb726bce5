/*
 * Returns the "IsSuccess" boolean of a response body; without it, throws IISErrorException if an
 * "Error" object exists, else an Exception carrying the raw content.
 */
package android.liqi.com.library.cmoney.client.service.deserializers

import android.liqi.com.library.cmoney.client.service.requests.IISErrorException
import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable

class IsSuccessDeserializer: IISResponseDeserializable<Boolean> {
    override fun deserialize(content: String): Boolean? {
        // The !! turns a body that is not a JSON object into a NullPointerException before any
        // error check.
        val jsonObject = JsonObjectDeserializer().deserialize(content)!!
        val isSuccess = jsonObject.get("IsSuccess")?.asBoolean
        if (isSuccess != null) {
            return isSuccess
        } else {
            val iisError = ErrorDeserializer(content).deserialzeIISError()
            if (iisError != null) {
                throw IISErrorException(iisError)
            } else {
                throw Exception(content)
            }
        }
    }
}
