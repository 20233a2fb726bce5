/*
 * Builds an IISRequest GETDTNODATA query for DtNo 5829139 with MajorTable=M815 and parses the
 * reply into DtNoObject.Data5829139 rows. Its params and Deserializer follow the same flow as the
 * 5826558 request. Each row has five positional columns and no open/close field.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * length has no default here, so every caller must give the DTRange value.
 */
class GetDtNo5829139Request(private val commkey: String, private val length: Int) : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data5829139>>> {

    override val body: String? = null
    override val deserializer = Deserializer()
    override val path = IISRequest.Path.GETDTNODATA.value
    /**
     * This is recomputed on each access, so the Guid and AuthToken come from UserService at send
     * time.
     */
    override val params
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "5829139"),
                Pair("ParamStr", "AssignID=${commkey};DTMode=0;DTRange=${length};DTOrder=2;MajorTable=M815;MTPeriod=0;"),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken)
        )


    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data5829139>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data5829139>> {
            val json = Gson().fromJson(content, JsonElement::class.java)
            val jsonObj = json.asJsonObject
            // A reply without "Data" gives Fail(-1, "Failed"), and an empty array gives Success
            // with no rows.
            if (jsonObj.has("Data")) {
                val dataList = ArrayList<DtNoObject.Data5829139>()
                jsonObj.get("Data").asJsonArray.forEach { jsonElement ->
                    val date = jsonElement.asJsonArray[0].asString.toDate("yyyyMMdd")!!
                    // Columns 1 to 4 are kept as unparsed strings in the order the Data5829139
                    // constructor takes them.
                    val 三大法人委託總成交金額多頭 = jsonElement.asJsonArray[1].asString
                    val 三大法人委託總成交金額空頭 = jsonElement.asJsonArray[2].asString
                    val 三大法人委託總成交金額淨額 = jsonElement.asJsonArray[3].asString
                    val 三大法人委託總成交口數 = jsonElement.asJsonArray[4].asString
                    val data = DtNoObject.Data5829139(date, 三大法人委託總成交金額多頭, 三大法人委託總成交金額空頭, 三大法人委託總成交金額淨額, 三大法人委託總成交口數)
                    dataList.add(data)
                }
                return ApiResult.Success(dataList)
            } else {
                return ApiResult.Fail(-1, "Failed")
            }
        }
    }
}
