/*
 * Builds a fixed GETDTNODATA query for the DtNo in IISRequest.DtNo.ALL_CODE_NAME and turns the
 * reply into a list of key/value objects. The request sends no body, and the query parameters do
 * not vary. The nested Deserializer reads the reply's "Data" array, where each row is itself an
 * array whose first two entries become one Data2106530.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * 個股列表
 */


class GetDtNo2106530Request: IISRequest.DataInterface<ArrayList<DtNoObject.Data2106530>> {

    override val path:String
        get() =IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any?>>
        get() {
            // A new list is built on every read of the getter, so callers never share or mutate
            // one instance.
            val params = ArrayList<Pair<String, Any>>()
            params.add(Pair("action", IISRequest.Action.GETDTNODATA.value))
            params.add(Pair("DtNo", IISRequest.DtNo.ALL_CODE_NAME.code))
            params.add(Pair("ParamStr", "SPMode=2;DTMode=0;"))
            params.add(Pair("AssignSPID", ""))
            params.add(Pair("KeyMap", ""))
            params.add(Pair("FilterNo", 0))
            return params
        }

    override val body: String?
        get() = null

    override val deserializer:ResponseDeserializable<ArrayList<DtNoObject.Data2106530>>
        get() = Deserializer()

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data2106530>>{
        // Example: {"Data":[["a","b","c"]]} gives one Data2106530("a","b"), and any entries after
        // the second are ignored. A reply that is not an object, lacks "Data", or has a row
        // shorter than two entries ends in an exception rather than a null result.
        override fun deserialize(content: String): ArrayList<DtNoObject.Data2106530>? {
            val jsonElement = Gson().fromJson(content, JsonElement::class.java)
            val jsonArray = jsonElement.asJsonObject.getAsJsonArray("Data")
            val list = ArrayList<DtNoObject.Data2106530>()

            jsonArray.forEach {
                val jsonArr = it.asJsonArray
                val key = jsonArr[0].asString
                val value = jsonArr[1].asString

                list.add(DtNoObject.Data2106530(key,value))
            }

            return list
        }
    }
}
