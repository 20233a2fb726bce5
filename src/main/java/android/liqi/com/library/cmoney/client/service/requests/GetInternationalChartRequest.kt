/*
 * Builds a DtNo data request for one commodity's chart at daily, weekly or monthly range, and
 * parses the reply into an ApiResult. chartType drives both sides of the exchange. In params it
 * picks the DtNo and a ParamStr with its own range count, table and period. In Deserializer it
 * picks the chart subclass and that subclass's adapter. Path and body are fixed, but params is a
 * getter evaluated on each read, so Guid and AuthToken come from UserService.instance at that
 * moment.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.EnumHelper
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class GetInternationalChartRequest(val commkey: String, val chartType: EnumHelper.KLineTimeRange) : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.InternationalChart>>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value
    override val body: String? = null

    override val params: List<Pair<String, Any?>>
        get() {

            // Both expressions cover every KLineTimeRange constant with no else branch, so a new
            // constant will not compile until it gets a DtNo and a ParamStr here.
            val dtNo = when (chartType) {
                EnumHelper.KLineTimeRange.DAY -> "5212869"
                EnumHelper.KLineTimeRange.WEEK -> "5212872"
                EnumHelper.KLineTimeRange.MONTH -> "5212878"
            }
            // ParamStr is a semicolon-separated key=value list with commkey as AssignID. For
            // example, commkey "X" with DAY gives
            // "AssignID=X;DTMode=0;DTRange=750;DTOrder=2;MajorTable=M029;MTPeriod=0;". Only
            // DTRange, MajorTable and MTPeriod differ between ranges.
            val paramStr = when (chartType) {
                EnumHelper.KLineTimeRange.DAY ->
                    "AssignID=" + commkey + ";DTMode=0;DTRange=" + 750 + ";DTOrder=2;MajorTable=M029;MTPeriod=0;"
                EnumHelper.KLineTimeRange.WEEK ->
                    "AssignID=" + commkey + ";DTMode=0;DTRange=" + 250 + ";DTOrder=2;MajorTable=M332;MTPeriod=0;"
                EnumHelper.KLineTimeRange.MONTH ->
                    "AssignID=" + commkey + ";DTMode=0;DTRange=" + 100 + ";DTOrder=2;MajorTable=M333;MTPeriod=2;"
            }

            // FilterNo is always 0, and AppId is read from IISRequest on each call.
            return listOf(Pair("action", IISRequest.Action.GETDTNODATA.value),
                    Pair("DtNo", dtNo),
                    Pair("ParamStr", paramStr),
                    Pair("FilterNo", 0),
                    Pair("AppId", IISRequest.appId),
                    Pair("Guid", UserService.instance.guid),
                    Pair("AuthToken", UserService.instance.authToken)
            )
        }

    /**
     * The deserializer gets the same chartType, so it decodes into the subclass that matches the
     * DtNo requested.
     */
    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.InternationalChart>>> = Deserializer(chartType)

    class Deserializer(private val chartType:EnumHelper.KLineTimeRange) : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.InternationalChart>>> {

        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.InternationalChart>> {

            // The whole reply is first parsed into a tree, so the "Data" array can be pulled out
            // before typed decoding.
            val jsonElement = Gson().fromJson(content, JsonElement::class.java)

            val obj = jsonElement.asJsonObject
            // Without a "Data" key, control falls through to the Fail result below.
            if (obj.has("Data")) {
                val data = obj["Data"].asJsonArray

                when (chartType) {
                    EnumHelper.KLineTimeRange.MONTH -> {
                        // The anonymous TypeToken subclass keeps the generic list element type at
                        // runtime, so Gson builds MonthlyChart objects rather than untyped maps.
                        val type = object : TypeToken<ArrayList<DtNoObject.InternationalChart.MonthlyChart>>() {

                        }.type

                        // Registering the chart class's own Deserializer makes Gson use it for
                        // each array element.
                        val gson = GsonBuilder().registerTypeAdapter(DtNoObject.InternationalChart.MonthlyChart::class.java, DtNoObject.InternationalChart.MonthlyChart.Deserializer()).create()
                        return ApiResult.Success(gson.fromJson(data, type))
                    }

                    EnumHelper.KLineTimeRange.WEEK -> {
                        val type = object : TypeToken<ArrayList<DtNoObject.InternationalChart.WeeklyChart>>() {

                        }.type

                        val gson = GsonBuilder().registerTypeAdapter(DtNoObject.InternationalChart.WeeklyChart::class.java, DtNoObject.InternationalChart.WeeklyChart.Deserializer()).create()

                        return ApiResult.Success(gson.fromJson(data, type))
                    }
                    EnumHelper.KLineTimeRange.DAY -> {
                        val type = object : TypeToken<ArrayList<DtNoObject.InternationalChart.DailyChart>>() {

                        }.type


                        val gson = GsonBuilder().registerTypeAdapter(DtNoObject.InternationalChart.DailyChart::class.java, DtNoObject.InternationalChart.DailyChart.Deserializer()).create()
                        return ApiResult.Success(gson.fromJson(data, type))
                    }
                }
            }
            // Reached only when the reply object lacks "Data"; the -1 code and the message are
            // fixed.
            return ApiResult.Fail(-1, "Failed")

        }
    }


}
