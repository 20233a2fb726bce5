/*
 * Requests one fixed data table by its DtNo number and turns the response into a list of row
 * objects wrapped in an ApiResult. The class supplies the path, the query parameters and a null
 * body, and its nested Deserializer parses the returned JSON. The deserializer checks each column
 * title against its expected position before reading that cell. It reports layout changes, other
 * read errors and a missing Data key as separate Fail results.
 */
package android.liqi.com.library.cmoney.client.service.requests.dtno

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMResponseChangeException
import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo6842953Request : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data6842953>>> {

    /**
     * One deserializer instance is created per request object and used to turn the response text
     * into the result type.
     */
    override val deserializer = Deserializer()
    override val path: String = IISRequest.Path.GETDTNODATA.value
    /**
     * A null body means every input for this request travels in params.
     */
    override val body: String? = null
    /**
     * This is a getter, so the list is rebuilt on each access and picks up the guid and authToken
     * that UserService holds at that moment, not the values from when the request was built.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "6842953"),
            Pair("ParamStr", "SPMode=1;DTMode=0;"),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)
        )

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data6842953>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data6842953>> {
            // Parsing happens before the try below, so malformed text or a top level that is not
            // an object throws out of deserialize instead of becoming a Fail.
            val json = Gson().fromJson(content, JsonElement::class.java).asJsonObject

            if (json.has("Data")) {
                val data = ArrayList<DtNoObject.Data6842953>()

                // Title and Data are read as parallel arrays: each Data entry is a row whose cell
                // at index i belongs to the column named at Title index i.
                val title = json["Title"].asJsonArray
                val contentData = json["Data"].asJsonArray

                try {
                    // Each column title is checked before its value is read, so a changed layout is reported
                    contentData.forEach {
                        // Arguments follow the constructor's order, which reads cells 0 to 15,
                        // then 20, 21 and 22, and then 19, and skips 16 to 18, so a row needs at
                        // least 23 cells. The titles are checked again for every row, so an empty
                        // Data array never checks them at all.
                        data.add(
                            DtNoObject.Data6842953(
                                if (title[0].asString == "代號") it.asJsonArray[0].asString else throw CMResponseChangeException("代號index應是0，已變更"),
                                if (title[1].asString == "名稱") it.asJsonArray[1].asString else throw CMResponseChangeException("名稱index應是1，已變更"),
                                if (title[2].asString == "上筆交易買進日期") it.asJsonArray[2].asString else throw CMResponseChangeException("上筆交易買進日期index應是2，已變更"),
                                if (title[3].asString == "上筆交易賣出日期") it.asJsonArray[3].asString else throw CMResponseChangeException("上筆交易賣出日期index應是3，已變更"),
                                if (title[4].asString == "上筆交易持有期間") it.asJsonArray[4].asString else throw CMResponseChangeException("上筆交易持有期間index應是4，已變更"),
                                if (title[5].asString == "上筆交易報酬率(%)") it.asJsonArray[5].asString else throw CMResponseChangeException("上筆交易報酬率(%)index應是5，已變更"),
                                if (title[6].asString == "最新訊號") it.asJsonArray[6].asString else throw CMResponseChangeException("最新訊號index應是6，已變更"),
                                if (title[7].asString == "推薦度指數") it.asJsonArray[7].asString else throw CMResponseChangeException("推薦度指數index應是7，已變更"),
                                if (title[8].asString == "收盤價") it.asJsonArray[8].asString else throw CMResponseChangeException("收盤價index應是8，已變更"),
                                if (title[9].asString == "漲跌") it.asJsonArray[9].asString else throw CMResponseChangeException("漲跌index應是9，已變更"),
                                if (title[10].asString == "漲幅(%)") it.asJsonArray[10].asString else throw CMResponseChangeException("漲幅(%)index應是10，已變更"),
                                if (title[11].asString == "成交量") it.asJsonArray[11].asString else throw CMResponseChangeException("成交量index應是11，已變更"),
                                if (title[12].asString == "過去五年操作勝率(%)") it.asJsonArray[12].asString else throw CMResponseChangeException("過去五年操作勝率(%)index應是12，已變更"),
                                if (title[13].asString == "五年SPARK年化報酬率(%)") it.asJsonArray[13].asString else throw CMResponseChangeException("五年SPARK年化報酬率(%)index應是13，已變更"),
                                if (title[14].asString == "五年SPARK年化標準差(%)") it.asJsonArray[14].asString else throw CMResponseChangeException("五年SPARK年化標準差(%)index應是14，已變更"),
                                if (title[15].asString == "五年SPARK夏普值") it.asJsonArray[15].asString else throw CMResponseChangeException("五年SPARK夏普值index應是15，已變更"),
                                if (title[20].asString == "近四季SPARK績效") it.asJsonArray[20].asString else throw CMResponseChangeException("近四季SPARK績效index應是20，已變更"),
                                if (title[21].asString == "近四季SPARK相對買進持有績效Alpha") it.asJsonArray[21].asString else throw CMResponseChangeException("近四季SPARK相對買進持有績效Alpha index應是21，已變更"),
                                if (title[22].asString == "近四季SPARK交易勝率") it.asJsonArray[22].asString else throw CMResponseChangeException("近四季SPARK交易勝率index應是22，已變更"),
                                if (title[19].asString == "近四季SPARK獲利因子(過渡)") it.asJsonArray[19].asString else throw CMResponseChangeException("近四季SPARK獲利因子(過渡)index應是19，已變更")
                            )
                        )
                    }
                } catch (e: Exception) {
                    // A title mismatch gives the ResponseChange code. Any other failure gives the
                    // Unknown code, for example a row of 20 cells that fails at index 20, or a
                    // cell that is not a string. Both keep the exception message.
                    return if (e is CMResponseChangeException)
                        ApiResult.Fail(ApiResult.Fail.Status.ResponseChange.code, e.message)
                    else
                        ApiResult.Fail(ApiResult.Fail.Status.Unknown.code, e.message)
                }

                // Rows keep their order from Data. An empty Data array yields Success with an
                // empty list.
                return ApiResult.Success(data)
            } else {
                // No Data key at all gives an Unknown failure with no message, and Title is never
                // looked at.
                return ApiResult.Fail(ApiResult.Fail.Status.Unknown.code)
            }
        }
    }
}
