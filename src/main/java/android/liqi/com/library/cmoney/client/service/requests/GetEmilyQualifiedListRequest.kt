/*
 * Builds the query for the Emily qualified list data set and turns the JSON reply into a map of
 * EmilyQualifiedItem keyed by each row's first value. The request sends no body, only query pairs,
 * including the fixed DtNo code and a fixed ParamStr. Its Deserializer walks the "Data" array of
 * the reply, where each row is an array of at least three strings. It builds one item per row from
 * those three strings.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.EmilyQualifiedItem
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * This request returns the Emily qualified list.
 * DtNo is [IISRequest.DtNo.EMILY_QUALIFIED_LIST].
 */
class GetEmilyQualifiedListRequest(val guid: String?, val authToken: String?):
    IISRequest.DataInterface<HashMap<String, EmilyQualifiedItem>> {
    override val deserializer: ResponseDeserializable<HashMap<String, EmilyQualifiedItem>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String?
        get() = null

    /**
     * This is a getter, so the list is rebuilt on each access, and a null guid or authToken is
     * passed through as a null value.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf<Pair<String, Any?>>(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", IISRequest.DtNo.EMILY_QUALIFIED_LIST.code),
            Pair("ParamStr", "SPMode=0;DTMode=0;"),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    /**
     * Deserializes the response data into HashMap<String, EmilyQualifiedItem>
     * Keys are the first value of each row.
     */
    class Deserializer : IISResponseDeserializable<HashMap<String, EmilyQualifiedItem>> {
        override fun deserialize(content: String): HashMap<String, EmilyQualifiedItem> {
            val hash = hashMapOf<String, EmilyQualifiedItem>()
            // This throws if the parser returns null or the reply lacks a "Data" array.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val data = jsonObject["Data"].asJsonArray
            // If two rows share a first value, such as "A", the later row overwrites the earlier
            // one, so the map can hold fewer entries than the reply has rows.
            for (item in data) {
                val shares = item.asJsonArray
                // The first column serves as both the map key and the item's first field, and a
                // row with fewer than three entries throws.
                hash[shares[0].asString] = EmilyQualifiedItem(shares[0].asString, shares[1].asString, shares[2].asString)
            }
            return hash
        }
    }
}
