/*
 * Builds the parameters for a GETDTNODATA query with DtNo 4172860. The query covers one asset,
 * whose code is placed in ParamStr. The response's Data rows become Data4172860 records. The
 * request object exposes path, params and deserializer. The nested Deserializer parses the JSON
 * text, walks each row and keeps only rows whose first column converts to a date.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo4172860Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4172860>> {
    override var body: String? = null
        private set
    override val path = IISRequest.Path.GETDTNODATA.value
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4172860>> = Deserializer()
    /**
     * Computed on each read, so the current code is interpolated every time; for code "2330",
     * ParamStr becomes SPMode=0;DTMode=0;AssignID=2330;.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "4172860",
            "ParamStr" to "SPMode=0;DTMode=0;AssignID=${code};",
            "AssignID" to "",
            "KeyMap" to "",
            "FilterNo" to 0
        )

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4172860>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4172860> {
            // The !! makes a null parse result throw NullPointerException instead of yielding an
            // empty list.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val data = jsonObject
                    .getAsJsonArray("Data")
            val result = arrayListOf<DtNoObject.Data4172860>()
            data
                    .forEach {
                        // Each kept row must hold at least five columns, because indexes 1 to 4
                        // are read as strings; a shorter row with a valid date throws.
                        val dataArray = it.asJsonArray
                        // rows whose first column is not a yyyyMM date are skipped
                        dataArray[0].asString.toDate("yyyyMM")
                                .apply {
                                    if (this != null) {
                                        DtNoObject.Data4172860(
                                                this,
                                                dataArray[1].asString,
                                                dataArray[2].asString,
                                                dataArray[3].asString,
                                                dataArray[4].asString
                                        ).apply {
                                            result.add(this)
                                        }
                                    }
                                }
                    }
            // Records keep the order in which the server listed the rows.
            return result
        }
    }
}
