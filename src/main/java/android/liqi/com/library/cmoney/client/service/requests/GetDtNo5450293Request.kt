/*
 * Requests the data table identified by IISRequest.DtNo.EPS_NEAR_10_YEAR for one stock code, using
 * a guid and auth token supplied by the caller. Each row of the reply's "Data" array is mapped to
 * a DtNoObject.Data5450293 holding four string columns.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.ArrayList

class GetDtNo5450293Request(
    val code: String,
    val guid: String?,
    val authToken: String?
) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5450293>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * guid and authToken may be null and are passed into the list unchanged, which is why it is
     * typed Any?.
     */
    override val params: List<Pair<String, Any?>>
        get() {
            return listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to IISRequest.DtNo.EPS_NEAR_10_YEAR.code,
                "ParamStr" to "SPMode=0;DTMode=0;AssignID=${code};",
                "AssignSPID" to "",
                "KeyMap" to "",
                "FilterNo" to 0,
                "AppId" to IISRequest.appId,
                "Guid" to guid,
                "AuthToken" to authToken
            )
        }

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5450293>> = Deserializer()

    override var body: String? = null
        private set

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5450293>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5450293> {
            // Parses with a fresh Gson into a generic tree, and asJsonObject throws
            // IllegalStateException if the reply's top level is not an object.
            val jsonElement = Gson().fromJson(content, JsonElement::class.java)
            val items = jsonElement.asJsonObject.getAsJsonArray("Data")
            val result = ArrayList<DtNoObject.Data5450293>()

            for (item in items) {
                // Each row must be an array with at least four elements; the first four are copied
                // as strings without conversion and any extra columns are dropped. A shorter row
                // makes JsonArray.get throw IndexOutOfBoundsException, which ends the whole parse
                // rather than skipping that row.
                item.asJsonArray.let {
                    result.add(
                        DtNoObject.Data5450293(
                            year = it[0].asString,
                            EPSSeason = it[1].asString,
                            EPSAccumulationYear = it[2].asString,
                            EPSYearGrowRatio = it[3].asString
                        )
                    )
                }
            }

            return result
        }
    }
}
