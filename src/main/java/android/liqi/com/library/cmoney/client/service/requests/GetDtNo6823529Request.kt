/*
 * Requests the data table for DtNo 6823529 through the GETDTNODATA path and turns the JSON reply
 * into a list of DtNoObject.Data6823529 rows. The request has no body, so everything travels in
 * params, which take the session guid and auth token from UserService.instance. Deserializer reads
 * the reply's "Data" array, in which each row is itself an array, and builds one record per row
 * from fixed column positions.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo6823529Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data6823529>> {
    /**
     * One Deserializer is created with each request and is used to read that request's reply.
     */
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6823529>> = Deserializer()
    override val body: String?
        get() = null
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value
    /**
     * This is a custom getter, so the list is rebuilt and UserService.instance is read on each
     * access. A guid or token that changes after the request is built is still picked up.
     */
    override val params: List<Pair<String, Any?>>
        get() {
            return listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to "6823529",
                "ParamStr" to "SPMode=0;DTMode=0;",
                "AssignSPID" to "",
                "KeyMap" to "",
                "FilterNo" to 0,
                "AppId" to IISRequest.appId,
                "Guid" to UserService.instance.guid,
                "AuthToken" to UserService.instance.authToken
            )
        }

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data6823529>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6823529> {
            val json = Gson().fromJson(content, JsonElement::class.java).asJsonObject
            val contentArray = json.getAsJsonArray("Data")

            val list = arrayListOf<DtNoObject.Data6823529>()
            for (data in contentArray) {
                val dataArray = data.asJsonArray
                // Rows with fewer than 61 elements are dropped without an error, because index 60
                // is the last column read. A row of exactly 61 elements is kept.
                if (dataArray.size() >= 61) {
                    // Columns 0 and 1 stay strings, columns 2–32 and 49–52 are skipped, 41–48
                    // become Int and the rest become Double. Each parse gives null instead of
                    // failing: "12.5" gives 12.5, while "abc", or "3.5" in an Int column, gives
                    // null.
                    list.add(
                        DtNoObject.Data6823529(
                            dataArray[0].asString,
                            dataArray[1].asString,
                            dataArray[33].asString.toDoubleOrNull(),
                            dataArray[34].asString.toDoubleOrNull(),
                            dataArray[35].asString.toDoubleOrNull(),
                            dataArray[36].asString.toDoubleOrNull(),
                            dataArray[37].asString.toDoubleOrNull(),
                            dataArray[38].asString.toDoubleOrNull(),
                            dataArray[39].asString.toDoubleOrNull(),
                            dataArray[40].asString.toDoubleOrNull(),
                            dataArray[41].asString.toIntOrNull(),
                            dataArray[42].asString.toIntOrNull(),
                            dataArray[43].asString.toIntOrNull(),
                            dataArray[44].asString.toIntOrNull(),
                            dataArray[45].asString.toIntOrNull(),
                            dataArray[46].asString.toIntOrNull(),
                            dataArray[47].asString.toIntOrNull(),
                            dataArray[48].asString.toIntOrNull(),
                            dataArray[53].asString.toDoubleOrNull(),
                            dataArray[54].asString.toDoubleOrNull(),
                            dataArray[55].asString.toDoubleOrNull(),
                            dataArray[56].asString.toDoubleOrNull(),
                            dataArray[57].asString.toDoubleOrNull(),
                            dataArray[58].asString.toDoubleOrNull(),
                            dataArray[59].asString.toDoubleOrNull(),
                            dataArray[60].asString.toDoubleOrNull()
                        )
                    )
                }
            }
            // An empty Data array, or one where every row is too short, gives an empty list.
            return list
        }
    }
}
