/*
 * Describes one GETDTNODATA call that carries the caller's guid and authToken, and turns its reply
 * into a list of Data5450453 rows. The params getter supplies the query pairs, path names the
 * endpoint and body stays null. The nested Deserializer parses the reply text and builds one
 * object per element of the reply's Data array, in reply order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement

class GetDtNo5450453Request(

    val guid: String,
    val authToken: String

) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5450453>> {

    override val params: List<Pair<String, Any>>
        get() {

            return listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", IISRequest.DtNo.EPS_NEAR_YEAR.code),
                Pair("ParamStr", "SPMode=0;DTMode=0;"),
                Pair("AssignSPID", ""),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken)
            )
        }

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5450453>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5450453>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5450453> {

            val jsonElement: JsonElement = Gson().fromJson(content, JsonElement::class.java)

            // asJsonObject throws when the top level is not a JSON object, and a missing Data key
            // fails the non-null JsonArray declaration.
            val jsonDataArray: JsonArray = jsonElement.asJsonObject.getAsJsonArray("Data")

            val data5450453ArrayList = ArrayList<DtNoObject.Data5450453>()

            for (element in jsonDataArray) {

                // Each element must be an array of at least 11 cells, mapped by position 0 to 10.
                // A non-array element, a short row or a JSON null cell throws and aborts the whole
                // parse.
                val array = element.asJsonArray
                data5450453ArrayList.add(
                    DtNoObject.Data5450453(
                        array[0].asString,
                        array[1].asString,
                        array[2].asString,
                        array[3].asString,
                        array[4].asString,
                        array[5].asString,
                        array[6].asString,
                        array[7].asString,
                        array[8].asString,
                        array[9].asString,
                        array[10].asString
                    )
                )
            }

            return data5450453ArrayList
        }
    }
}
