/*
 * Saves one custom target list (its number, name and item codes) and reports whether the server
 * accepted it. Guid and token come from the caller rather than UserService, and docType is always
 * "stock". The nested Deserializer turns the reply's IsSuccess flag into the Boolean result.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class UpdateCustomTargetGroupRequest(guid: String,
                                     authToken:String,
                                     customTargets: CustomTargets): IISRequest.DataInterface<Boolean> {
    override val body: String? = null
    override val params: List<Pair<String, Any>> =
            listOf(
                    "action" to IISRequest.Action.UPDATECUSTOMLIST.value,
                    "guid" to guid,
                    "docno" to customTargets.docNo,
                    "docname" to customTargets.docName,
                    "docType" to "stock",
                    "list" to customTargets.itemList.joinToString(";"),
                    "AppId" to IISRequest.appId,
                    "AuthToken" to authToken
            )
    override val deserializer: ResponseDeserializable<Boolean> = UpdateCustomTargetGroupRequest.Deserializer()

    class Deserializer: IISResponseDeserializable<Boolean> {
        public override fun deserialize(content: String): Boolean {
            val jsonObject = JsonObjectDeserializer().deserialize(content)
            return if(jsonObject != null){
                // A missing or non-boolean IsSuccess throws inside this block and is mapped to
                // false, as is a body that JsonObjectDeserializer cannot turn into an object, so
                // the result is never null.
                try{
                    jsonObject.get("IsSuccess").asBoolean
                }
                catch (ex: Exception) {
                    return false
                }
            }
            else
            {
                false
            }
        }
    }

    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value
}
