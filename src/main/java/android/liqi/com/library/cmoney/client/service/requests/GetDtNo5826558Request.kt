/*
 * Builds an IISRequest GETDTNODATA query for DtNo 5826558 and turns its JSON reply into a list of
 * DtNoObject.Data5826558 rows. The request supplies the path, the params and a null body, and the
 * nested Deserializer parses the response. The Deserializer reads the "Data" array, where each row
 * is a positional array of strings, and returns Success with those rows. It returns Fail(-1,
 * "Failed") when that key is absent.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate
import android.liqi.com.library.utility.EnumHelper

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.util.Locale

/**
 * commkey is placed in AssignID and length, default 750, in DTRange inside ParamStr.
 */
class GetDtNo5826558Request(private val commkey: String, private val length: Int = 750) : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data5826558>>> {

    override val body: String? = null
    override val deserializer = Deserializer()
    override val path = IISRequest.Path.GETDTNODATA.value
    /**
     * This is a getter, so each read rebuilds the list and picks up whatever guid and authToken
     * UserService holds at that moment, not at construction.
     */
    override val params
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "5826558"),
                Pair("ParamStr", "AssignID=${commkey};DTMode=0;DTRange=${length};DTOrder=2;MajorTable=M816;MTPeriod=0;"),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken)
        )


    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data5826558>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data5826558>> {
            val json = Gson().fromJson(content, JsonElement::class.java)
            val jsonObj = json.asJsonObject
            // Only a missing "Data" key leads to Fail; a "Data" value that is not an array makes
            // asJsonArray throw instead.
            if (jsonObj.has("Data")) {
                val dataList = ArrayList<DtNoObject.Data5826558>()
                jsonObj.get("Data").asJsonArray.forEach { jsonElement ->
                    val date = jsonElement.asJsonArray[0].asString.toDate("yyyyMMdd")!!
                    // The text is lowercased with the default locale, so "OPEN" or "Open" gives
                    // Open, and any other text, empty included, gives Close.
                    val transaction = if (jsonElement.asJsonArray[1].asString.toLowerCase(Locale.getDefault()) == "open") EnumHelper.Transaction.Open else EnumHelper.Transaction.Close
                    val 契約名稱 = jsonElement.asJsonArray[2].asString
                    // Columns 2 to 5 stay raw strings, passed unparsed in constructor order.
                    val 自營商自行買賣買進金額 = jsonElement.asJsonArray[3].asString
                    val 自營商自行買賣賣出金額 = jsonElement.asJsonArray[4].asString
                    val 自營商自行買賣差額金額 = jsonElement.asJsonArray[5].asString
                    val data = DtNoObject.Data5826558(date, transaction, 契約名稱, 自營商自行買賣買進金額, 自營商自行買賣賣出金額, 自營商自行買賣差額金額)
                    dataList.add(data)
                }
                // An empty "Data" array still yields Success with an empty list.
                return ApiResult.Success(dataList)
            } else {
                return ApiResult.Fail(-1, "Failed")
            }
        }
    }
}
