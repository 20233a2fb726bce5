/*
 * Sends a GETDTNODATA query with DtNo 4305797 for the asset named by code. Each two-column Data
 * row becomes a Data4305797. The params getter places the code and the range and ordering options
 * in ParamStr. The nested Deserializer parses the reply and filters the rows by their width.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo4305797Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4305797>> {
    override var body: String? = null
        private set
    override val path = IISRequest.Path.GETDTNODATA.value
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4305797>> = Deserializer()
    override val params: List<Pair<String, Any>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "4305797",
            "ParamStr" to "AssignID=${code};DTMode=0;DTRange=25;DTOrder=1;MajorTable=M527;MTPeriod=3;",
            "KeyMap" to "",
            "FilterNo" to 0
        )

    /*
      ## 此查詢最多回傳25筆

      | 欄位 | 說明 | 範例資料 |
      | :------- | :------- | :------- |
      | [0] | 日期  | 20120110 |
      | [1] | 每月營收 (元) | "68684" |
     */
    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4305797>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4305797> {
            // A null parse result throws here through !!, and a reply with no Data array leaves
            // data null, so the forEach call throws.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val data = jsonObject
                    .getAsJsonArray("Data")
            val result = arrayListOf<DtNoObject.Data4305797>()
            data
                    .forEach {
                        val dataArray = it.asJsonArray

                        // rows that do not have exactly two columns are skipped
                        if (dataArray.size() == 2) {
                            DtNoObject.Data4305797(
                                    yearSeason = dataArray[0].asString,
                                    epsNear4Season = dataArray[1].asString.toFloatOrNull() ?: 0f
                            ).apply { result.add(this) }
                        }
                    }
            return result
        }
    }
}
