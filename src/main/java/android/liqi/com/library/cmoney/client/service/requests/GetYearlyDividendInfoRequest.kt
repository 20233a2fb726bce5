/*
 * Describes the yearly dividend query for one stock against the GetDtnoData handler and turns its
 * reply into a list. All inputs travel as params and body is null; stockID, guid and authToken are
 * fixed at construction and read again each time params is built. The nested Deserializer reads
 * the JSON object's Data rows by column position into YearlyDividendInfo objects.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.YearlyDividendInfo
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

class GetYearlyDividendInfoRequest(val stockID: String, val guid: String?, val authToken: String?): IISRequest.DataInterface<ArrayList<YearlyDividendInfo>> {
    override val path= IISRequest.Path.GETDTNODATA.value
    override val params: List<Pair<String, Any?>>
        get() = listOf( "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to IISRequest.DtNo.YEARLY_DIVIDEND_INFO.code,
                "ParamStr" to "AssignID=${this.stockID};DTMode=1;DTRange=10;DTOrder=1;MajorTable=M014;MTPeriod=4;",
                "FilterNo" to 0,
                "AppId" to IISRequest.appId,
                "Guid" to guid,
                "AuthToken" to authToken)

    override val deserializer: Deserializer = Deserializer()

    override val body: String?
        get() = null
    class Deserializer : IISResponseDeserializable<ArrayList<YearlyDividendInfo>> {
        override fun deserialize(content: String): ArrayList<YearlyDividendInfo>? {
            // This list is returned even when content does not parse, so callers get an empty list
            // rather than null.
            val result = ArrayList<YearlyDividendInfo>()
            JsonObjectDeserializer().deserialize(content)?.let {
                it["Data"].asJsonArray.forEach {
                    val array = it.asJsonArray
                    val year = array[0].asString
                    // Empty figure strings become null, and nonempty ones stay as strings.
                    val cashDividend = if(array[1].asString.isNullOrEmpty()) null else array[1].asString
                    val stockDividend = if(array[2].asString.isNullOrEmpty()) null else array[2].asString
                    val totalDividend = if(array[3].asString.isNullOrEmpty()) null else array[3].asString
                    val averageDividendLastTenYears = if(array[4].asString.isNullOrEmpty()) null else array[4].asString
                    // Columns 5 and 6 are parsed with the yyyyMMdd pattern: eight digits for year,
                    // month and day.
                    val exCashDividendDate = array[5].asString.toDate("yyyyMMdd")
                    val exStockDividendDate = array[6].asString.toDate("yyyyMMdd")
                    result.add(YearlyDividendInfo(year, cashDividend, stockDividend, totalDividend, averageDividendLastTenYears, exCashDividendDate, exStockDividendDate))
                }
            }
            return result
        }

    }
}
