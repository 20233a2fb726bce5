/*
 * Requests K-line rows for one stock from the GETDTNODATA path and turns the reply's Data table
 * into KChartData objects. A KChartDataParams subclass picks the DtNo and the ParamStr. The params
 * send these along with the guid and authToken given at construction. The nested Deserializer maps
 * each row's columns to a date, prices, volume and amount, then reverses the list.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.KChartData
import android.liqi.com.library.extension.toDate
import android.liqi.com.library.extension.toDoubleSafely
import com.google.gson.Gson
import com.google.gson.JsonObject

class GetKChartDataRequest(private val kChartDataParams: KChartDataParams, private val guid: String, private val authToken: String)
    : IISRequest.DataInterface<ArrayList<KChartData>> {
    override val path: String = IISRequest.Path.GETDTNODATA.value
    /**
     * Rebuilt on each read; AssignSPID and KeyMap are sent empty and FilterNo is sent as 0.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", kChartDataParams.dtNo.code),
            Pair("ParamStr", kChartDataParams.param),
            Pair("AssignSPID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("guid", guid),
            Pair("authtoken", authToken))

    override val body: String? = null
    override val deserializer: IISResponseDeserializable<ArrayList<KChartData>> = GetKChartDataRequest.Deserializer()

    /**
     * Sealed, so each chart kind sets its DtNo and its ParamStr together; a new kind needs a
     * subclass that supplies both.
     */
    sealed class KChartDataParams {
        abstract val dtNo: IISRequest.DtNo
        abstract val param: String

        // 日K
        data class DayK(val assignDate: String, val stockID: String) : KChartDataParams() {
            override val dtNo: IISRequest.DtNo = IISRequest.DtNo.DAY_K
            /**
             * assignDate and stockID are placed into the string as they are, so they must not
             * contain the ';' or '=' separators.
             */
            override val param: String = "SPMode=0;DTMode=1;AssignDate=$assignDate;AssignID=$stockID"
        }
        // 周K
        data class WeekK(val stockID: String) : KChartDataParams() {
            override val dtNo: IISRequest.DtNo = IISRequest.DtNo.WEEK_K
            /**
             * Unlike DayK, only stockID varies here; the rest of the string is fixed.
             */
            override val param: String = "AssignID=$stockID;DTMode=0;DTRange=150;DTOrder=1;MajorTable=M254;MTPeriod=0;"
        }
    }

    class Deserializer : IISResponseDeserializable<ArrayList<KChartData>> {
        override fun deserialize(content: String): ArrayList<KChartData> {
            val list = Gson().fromJson(content, JsonObject::class.java).run {
                // Data is read as a list of rows, each a list of string columns.
                return@run Gson().fromJson(get("Data"), ArrayList::class.java) as ArrayList<ArrayList<String>>
            }

            val chartDataList = arrayListOf<KChartData>()
            list.forEach { l ->
                if (l.size >= 7) {
                    chartDataList.add(KChartData(
                            date = l[0].toDate("yyyyMMdd") ?: return@forEach,
                            priceOpen = l[1].toDoubleSafely(0.0), priceMax = l[2].toDoubleSafely(0.0),
                            priceMin = l[3].toDoubleSafely(0.0), priceClose = l[4].toDoubleSafely(0.0),
                            volume = l[5].toDoubleSafely(0.0), amount = l[6].toDoubleSafely(0.0)
                    ))
                }
            }
            // Returns the rows in the reverse of the reply's order: rows A, B, C come back as C,
            // B, A.
            return ArrayList(chartDataList.reversed())
        }
    }
}
