/*
 * Fetches dividend figures as a data table and turns each row of string columns into a
 * DividendData keyed by target id. The request fixes the table number, the parameter string and
 * the filter. The deserializer maps columns by position and groups three runs of ten yearly values
 * into collections.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.DividendData
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.FuelError
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 股利資訊
 *
 * 參數 ParamStr 說明:
 *
 * 此處固定填 SPMode=2;DTMode=0; (固定值) 不需修改
 *
 * @param guid GUID | 使用者ID
 * @param authToken AuthToken | 使用者令牌
 */
@Suppress("UNUSED")
class DividendDataRequest(
        val guid: String?,
        val authToken: String?
) : IISRequest.DataInterface<HashMap<String, DividendData>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * Rebuilt on each read; guid and authToken may be null and are passed through as they are.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", IISRequest.DtNo.DIVIDEND.code),
                Pair("ParamStr", "SPMode=2;DTMode=0;"),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken)
        )

    override val body: String? = null

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<HashMap<String, DividendData>> {

        override fun deserialize(content: String): HashMap<String, DividendData>? {
            // A null parse, as Gson gives for empty content, is wrapped in a FuelError that
            // carries the raw reply.
            val data = Gson().fromJson(content, DtNoData::class.java)
                    ?: throw FuelError.wrap(Exception("DividendDataRequest error:$content"))
            val map = hashMapOf<String, DividendData>()
            data.content.forEach {
                // Rows shorter than 43 columns are dropped without error; columns 10-19, 20-29 and
                // 30-39 hold the cash, stock and total yearly runs.
                if (it.size >= 43) {
                    DividendData(it[0]).apply {
                        this.targetName = it[1]
                        this.lastDividendYield = it[2]
                        this.nearDividendYield = it[3]
                        this.dividendYieldAvg = it[4]
                        this.totalDividendSum = it[5]
                        this.lastExDividendsDate = it[6].toDate("yyyyMMdd")
                        this.nearExDividendsDate = it[7].toDate("yyyyMMdd")
                        this.lastExRightDate = it[8].toDate("yyyyMMdd")
                        this.nearExRightDate = it[9].toDate("yyyyMMdd")
                        this.cashDividendCollection = toPastTenYearlyDividendCollect(it.subList(10, 20))
                        // The cash average is computed from the ten parsed values rather than read
                        // from a column, and becomes an empty string when getYearlyDividendAvg
                        // returns null.
                        this.cashDividendAvg = DividendData.getYearlyDividendAvg(this.cashDividendCollection)?.toString() ?: ""
                        this.stockDividendCollection = toPastTenYearlyDividendCollect(it.subList(20, 30))
                        this.totalDividendCollection = toPastTenYearlyDividendCollect(it.subList(30, 40))
                        this.totalDividendAvg = it[40]
                        this.cashPaymentDateNear1Year = it[41].toDate("yyyyMMdd")
                        this.cashPaymentDateNear2Year = it[42].toDate("yyyyMMdd")
                    }.also {
                        // A later row with the same targetId replaces the earlier one.
                        map[it.targetId] = it
                    }
                }
            }
            return map
        }

        // Numbers the values 1 to 10 in column order, so dividends[0] becomes year 1; any list
        // that is not exactly ten long yields an empty result.
        private fun toPastTenYearlyDividendCollect(dividends: List<String>): List<DividendData.YearlyDividend> {
            val result = arrayListOf<DividendData.YearlyDividend>()
            if (dividends.size == 10) {
                repeat(10) {
                    result.add(DividendData.YearlyDividend(it + 1, dividends[it]))
                }
            }
            return result
        }

        // Each inner list is one table row from the reply's Data array.
        private data class DtNoData(
                @SerializedName("Data")
                val content: List<List<String>> = emptyList()
        )
    }
}
