/*
 * Fetches ETF dividend figures from the IIS GETDTNODATA path and turns the table reply into a map
 * keyed by target id. The request has no body and builds its query from the action, the ETF
 * dividend table code, fixed mode strings, the app id and the current user's guid and auth token.
 * The nested Deserializer parses the reply with Gson and builds one DividendData from each row
 * that is long enough. Three ten-column blocks of each row become yearly dividend lists.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.DividendData
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class ETFDividendDataRequest : IISRequest.DataInterface<HashMap<String, DividendData>>  {

   /**
    * A getter, so guid and auth token are read from UserService each time the parameters are asked
    * for, not once when the request is built.
    */
   override val params: List<Pair<String, Any?>>
       get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to IISRequest.DtNo.ETF_DIVIDEND.code,
            "ParamStr" to "SPMode=2;DTMode=0;",
            "FilterNo" to 0,
            "AppId" to IISRequest.Companion.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken)

    override val body: String?
        get() = null

    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    override val deserializer: ResponseDeserializable<HashMap<String, DividendData>> = Deserializer()

    class Deserializer: IISResponseDeserializable<HashMap<String, DividendData>>  {
        override fun deserialize(content: String): HashMap<String, DividendData> {
            // Gson returns null for empty content, and that case is raised as a FuelError carrying
            // the raw reply instead of giving back an empty map.
            val data = Gson().fromJson(content, DtNoData::class.java)?:
                            throw FuelError.wrap(Exception("DividendDataRequest error:$content"))
            val infoMap = HashMap<String, DividendData>()
            data.content.forEach {
                // Rows need 43 columns: id, name, yields, dates, then ten years each of cash, stock and total dividends
                if (it.size>=43) {
                    val info = DividendData(it[0]).apply {
                        this.targetName = it[1]
                        this.lastDividendYield = it[2]
                        this.nearDividendYield = it[3]
                        this.dividendYieldAvg = it[4]
                        this.totalDividendSum = it[5]

                        this.lastExDividendsDate = it[6].toDate("yyyyMMdd")
                        this.nearExDividendsDate = it[7].toDate("yyyyMMdd")
                        this.lastExRightDate = it[8].toDate("yyyyMMdd")
                        this.nearExRightDate = it[9].toDate("yyyyMMdd")

                        // Columns 10 to 19 are cash, 20 to 29 stock and 30 to 39 total. Cash gets
                        // its average computed from the list, and a null result becomes an empty
                        // string, while the total average is taken as is from column 40.
                        this.cashDividendCollection = toPastTenYearlyDividendCollect(it.subList(10, 20))
                        this.cashDividendAvg = DividendData.getYearlyDividendAvg(this.cashDividendCollection)?.toString()?:""
                        this.stockDividendCollection = toPastTenYearlyDividendCollect(it.subList(20, 30))
                        this.totalDividendCollection = toPastTenYearlyDividendCollect(it.subList(30, 40))
                        this.totalDividendAvg = it[40]

                        this.cashPaymentDateNear1Year = it[41].toDate("yyyyMMdd")
                        this.cashPaymentDateNear2Year = it[42].toDate("yyyyMMdd")
                    }
                    // If two rows share an id, the later row replaces the earlier one in the map.
                    infoMap[info.targetId] = info
                }
            }
            return infoMap
        }

        private fun toPastTenYearlyDividendCollect(dividends: List<String>):List<DividendData.YearlyDividend> {
            val collection = mutableListOf<DividendData.YearlyDividend>()
            // Any other length gives an empty list. Years are numbered 1 to 10 in column order, so
            // dividends[0] becomes year 1.
            if (dividends.size==10) {
                for (i in 0..9) {
                    DividendData.YearlyDividend(i+1, dividends[i]).let { collection.add(it) }
                }
            }
            return collection
        }

        // If the reply has no Data key, the default empty list leaves the result map empty.
        private data class DtNoData(
                @SerializedName("Data") val content: List<List<String>> = listOf()
        )
    }
}
