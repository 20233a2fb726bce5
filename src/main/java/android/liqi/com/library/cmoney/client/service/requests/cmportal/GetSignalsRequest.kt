/*
 * Requests stock-pick signals from CMPortal and maps each row of the reply's Rows array to a
 * PickStock.GetSignals object. As in the other CMPortal requests, the body is built once at
 * construction from the given Guid and AuthToken, or from UserService.instance when they are null.
 * A non-null host replaces the default base path with host plus /CMPortal. Decoding reads cells by
 * position, so the column order in each row is the only link between server data and constructor
 * arguments.
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetSignalsRequest(guid: String? = null, authToken: String? = null, private val host: String? = null) : CMPortalRequest.DataInterface<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>>{

    override val params: List<Pair<String, Any>>? = null

    override val body: String = Gson().toJson(
            mapOf(
                    "AppId" to CMPortalRequest.appId,
                    "Guid" to (guid ?: UserService.instance.guid),
                    "AuthToken" to (authToken ?: UserService.instance.authToken)
            )
    )

    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>> = Deserializer()

    override val path: String = CMPortalRequest.Path.GET_SIGNALS.value

    override val basePath: String? get() = host?.let { it + "/CMPortal" } ?: super.basePath

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>>{

        override fun deserialize(content: String): ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>> {

            // The reply must be a JSON object; if it has no Rows member, getAsJsonArray returns
            // null and the forEach below throws a NullPointerException.
            val asJsonArray = Gson().fromJson(content, JsonElement::class.java).asJsonObject.getAsJsonArray("Rows")
            val list = arrayListOf<CMPortalObject.PickStock.GetSignals>()
            asJsonArray.forEach {
                // Each row must itself be a JSON array, otherwise asJsonArray throws.
                val detail = it.asJsonArray
                // A row needs at least 17 cells: a code string, then 16 integers. Shorter rows are
                // skipped without notice, and cells past index 16 are ignored.
                when{
                    detail.size() >= 17 -> {
                        // Cells map to arguments by position: index 0 is the code string and
                        // indices 1 to 16 fill the integer fields in the order they are passed to
                        // GetSignals; asInt throws on a cell that cannot be read as a number.
                        val code = detail[0].asString
                        val classicLargeTrader = detail[1].asInt
                        val steadyLargeTrader = detail[2].asInt
                        val monthIncomeReachARecordHigh = detail[3].asInt
                        val volumeIsMoreThan1000 = detail[4].asInt
                        val volumeIsLessThan1000 = detail[5].asInt
                        val upThreeConsecutiveDays = detail[6].asInt
                        val yoyIsMoreThan10Percent = detail[7].asInt
                        val yoyIsMoreThan20Percent = detail[8].asInt
                        val grossMarginMoreThan5Percent = detail[9].asInt
                        val grossMarginMoreThan10Percent = detail[10].asInt
                        val dividendYieldMoreThan3Percent = detail[11].asInt
                        val foreignInvestorsBuyForDays = detail[12].asInt
                        val foreignInvestorsSellForDays = detail[13].asInt
                        val investmentTrustBuyForDays = detail[14].asInt
                        val investmentTrustSellForDays = detail[15].asInt
                        val majorLongRecently = detail[16].asInt
                        // The list keeps the server's order of the rows that qualified.
                        list.add(CMPortalObject.PickStock.GetSignals(code, classicLargeTrader, steadyLargeTrader, monthIncomeReachARecordHigh, volumeIsMoreThan1000, volumeIsLessThan1000, upThreeConsecutiveDays, yoyIsMoreThan10Percent, yoyIsMoreThan20Percent, grossMarginMoreThan5Percent, grossMarginMoreThan10Percent, dividendYieldMoreThan3Percent, foreignInvestorsBuyForDays, foreignInvestorsSellForDays, investmentTrustBuyForDays, investmentTrustSellForDays, majorLongRecently))
                    }
                }
            }
            // Success is returned even when Rows is empty or every row was too short, giving an
            // empty list, so this deserializer has no Fail path.
            return ApiResult.Success(list)
        }
    }

}
