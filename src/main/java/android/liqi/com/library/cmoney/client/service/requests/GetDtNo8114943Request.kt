/*
 * Builds the query for data set DtNo 8114943 for one stock code and turns the JSON reply into a
 * list of code/price pairs. The request adds no body and sends everything as query pairs. Its
 * Deserializer reads the "Data" array of the reply, where each row is itself an array. From each
 * row it takes the first entry as the key and the second as a float, keeping the rows in reply
 * order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * This request asks for the DtNo 8114943 data of the given [code].
 */
class GetDtNo8114943Request(val code: String, val guid: String?, val authToken: String?):
    IISRequest.DataInterface<kotlin.collections.ArrayList<DtNoObject.Data8114943>> {
    override val deserializer: ResponseDeserializable<kotlin.collections.ArrayList<DtNoObject.Data8114943>> =
        Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String?
        get() = null

    /**
     * This is a getter, so the list is rebuilt on each access. [code] is placed in the AssignID
     * field of ParamStr, and a null guid or authToken is passed through as a null value.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf<Pair<String, Any?>>(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "8114943"),
            Pair("ParamStr", "AssignID=$code;DTMode=0;DTRange=5;DTOrder=1;MajorTable=M002;MTPeriod=0;"),
            Pair("AssignID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    /**
     * Deserializes the response data into ArrayList<DtNoObject.Data8114943>;
     * a value that is not a number becomes 0.
     */
    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data8114943>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data8114943> {
            // This throws if the parser returns null or the reply has no "Data" array, so a
            // malformed reply fails the whole parse.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val data = jsonObject["Data"].asJsonArray
            val list = ArrayList<DtNoObject.Data8114943>()
            data.forEach{
                val shares = it.asJsonArray
                val key = shares[0].asString
                // A price of "12.5" becomes 12.5f, while a non-numeric one such as "-" becomes 0f
                // instead of failing.
                val currentPrice = shares[1].asString.toFloatOrNull() ?: 0f
                // Duplicate keys are kept as separate entries.
                list.add(DtNoObject.Data8114943(key, currentPrice))
            }
            return list
        }
    }
}
