/*
 * Describes one IISRequest.DataInterface request: a fixed path, query parameters carrying DtNo
 * 8826893, a fixed ParamStr and FilterNo, and the current user's Guid and AuthToken, with no body.
 * Its Deserializer reads the reply as a JSON object with a Title array and a Data array of rows.
 * It checks that each needed column title sits at its expected index and copies those cells as
 * strings into DtNoObject.Data8826893 records. The result is ApiResult.Success with every row, or
 * ApiResult.Fail when Data is absent or any row fails.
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

class GetDtNo8826893Request : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data8826893>>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * A getter, so the list is rebuilt on every access and Guid and AuthToken are read from
     * UserService.instance at that moment. By contrast, path and deserializer are fixed when the
     * request object is created.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "8826893"),
            Pair("ParamStr", "SPMode=1;DTMode=0;"),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)
        )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data8826893>>> = Deserializer()

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data8826893>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data8826893>> {
            val jsonElement = Gson().fromJson(content, JsonElement::class.java)
            // The returns inside this block leave deserialize itself, because apply is inline.
            jsonElement.asJsonObject.apply {
                // A reply without a Data key becomes Fail with the Unknown code and no message,
                // and Title is never examined.
                if (has("Data")) {

                    val resultList: ArrayList<DtNoObject.Data8826893> = ArrayList()

                    // These lookups sit before the try, so a missing Title or a non-array value
                    // throws out of deserialize instead of becoming ApiResult.Fail.
                    val titleJsonArray = get("Title").asJsonArray
                    val dataJsonArray = get("Data").asJsonArray

                    // The title checks run inside the loop, so an empty Data array skips them all
                    // and gives Success with an empty list. A single bad row discards every row
                    // already collected.
                    try {
                        // Each column's title is checked before its value is read, so a changed layout fails loudly
                        dataJsonArray.forEach { jsonElement ->
                            if (titleJsonArray[0].asString != "代號") throw CMResponseChangeException("代號index應是0，已變更")
                            // Cells are read by fixed index. A row or title array too short for an
                            // index throws IndexOutOfBoundsException, which is reported as
                            // Unknown. asString gives the text of a JSON number but throws on a
                            // JSON null.
                            val code = jsonElement.asJsonArray[0].asString

                            if (titleJsonArray[3].asString != "公司名稱") throw CMResponseChangeException(
                                "公司名稱index應是3，已變更"
                            )
                            val companyName = jsonElement.asJsonArray[3].asString

                            if (titleJsonArray[4].asString != "公司全稱") throw CMResponseChangeException(
                                "公司全稱index應是4，已變更"
                            )
                            val companyFullName = jsonElement.asJsonArray[4].asString

                            if (titleJsonArray[5].asString != "中文產業分類名稱(第一級)") throw CMResponseChangeException(
                                "中文產業分類名稱(第一級)index應是5，已變更"
                            )
                            val industryName = jsonElement.asJsonArray[5].asString

                            if (titleJsonArray[7].asString != "股本(億)") throw CMResponseChangeException(
                                "股本(億)index應是7，已變更"
                            )
                            val capital100M = jsonElement.asJsonArray[7].asString

                            if (titleJsonArray[8].asString != "股本大小") throw CMResponseChangeException(
                                "股本大小index應是8，已變更"
                            )
                            val capitalSize = jsonElement.asJsonArray[8].asString

                            // Only the titles of columns that are read get checked. Columns 1, 2,
                            // 6, 9, 14 to 17 and 22 to 44 can change without notice.
                            if (titleJsonArray[10].asString != "年季1") throw CMResponseChangeException(
                                "年季1 index應是10，已變更"
                            )
                            val yearQuarter1 = jsonElement.asJsonArray[10].asString

                            if (titleJsonArray[11].asString != "年季2") throw CMResponseChangeException(
                                "年季2 index應是11，已變更"
                            )
                            val yearQuarter2 = jsonElement.asJsonArray[11].asString

                            if (titleJsonArray[12].asString != "年季3") throw CMResponseChangeException(
                                "年季3 index應是12，已變更"
                            )
                            val yearQuarter3 = jsonElement.asJsonArray[12].asString

                            if (titleJsonArray[13].asString != "年季4") throw CMResponseChangeException(
                                "年季4 index應是13，已變更"
                            )
                            val yearQuarter4 = jsonElement.asJsonArray[13].asString

                            if (titleJsonArray[18].asString != "營業收入淨額(千)1") throw CMResponseChangeException("營業收入淨額(千)1 index應是18，已變更")
                            val revenue1 = jsonElement.asJsonArray[18].asString

                            if (titleJsonArray[19].asString != "營業收入淨額(千)2") throw CMResponseChangeException("營業收入淨額(千)2 index應是19，已變更")
                            val revenue2 = jsonElement.asJsonArray[19].asString

                            if (titleJsonArray[20].asString != "營業收入淨額(千)3") throw CMResponseChangeException("營業收入淨額(千)3 index應是20，已變更")
                            val revenue3 = jsonElement.asJsonArray[20].asString

                            if (titleJsonArray[21].asString != "營業收入淨額(千)4") throw CMResponseChangeException("營業收入淨額(千)4 index應是21，已變更")
                            val revenue4 = jsonElement.asJsonArray[21].asString

                            if (titleJsonArray[45].asString != "營業利益率年增減_近1季") throw CMResponseChangeException(
                                "營業利益率年增減_近1季index應是45，已變更"
                            )
                            val operatingMarginChange1 = jsonElement.asJsonArray[45].asString

                            if (titleJsonArray[46].asString != "營業利益率年增減_近2季") throw CMResponseChangeException(
                                "營業利益率年增減_近2季index應是46，已變更"
                            )
                            val operatingMarginChange2 = jsonElement.asJsonArray[46].asString

                            if (titleJsonArray[47].asString != "營業利益率年增減_近3季") throw CMResponseChangeException(
                                "營業利益率年增減_近3季index應是47，已變更"
                            )
                            val operatingMarginChange3 = jsonElement.asJsonArray[47].asString

                            if (titleJsonArray[48].asString != "營業利益率年增減_近4季") throw CMResponseChangeException(
                                "營業利益率年增減_近4季index應是48，已變更"
                            )
                            val operatingMarginChange4 = jsonElement.asJsonArray[48].asString

                            // Arguments are positional and every one is a String, so swapping two
                            // of them still compiles and silently mislabels fields.
                            val data = DtNoObject.Data8826893(
                                code,
                                companyName,
                                companyFullName,
                                industryName,
                                capital100M,
                                capitalSize,yearQuarter1,yearQuarter2,
                                yearQuarter3,
                                yearQuarter4,
                                revenue1,
                                revenue2,
                                revenue3,
                                revenue4,
                                operatingMarginChange1,
                                operatingMarginChange2,
                                operatingMarginChange3,
                                operatingMarginChange4
                            )
                            // Rows are appended in Data order, so the result keeps the server's
                            // ordering.
                            resultList.add(data)
                        }
                    } catch (e: Exception) {
                        // A title mismatch becomes Fail with the ResponseChange code and the
                        // thrown text. For example, a different title at index 3 gives the message
                        // "公司名稱index應是3，已變更". Any other exception, such as a bad index or a null
                        // cell, becomes Fail with the Unknown code and that exception's message.
                        return if (e is CMResponseChangeException) {
                            ApiResult.Fail(ApiResult.Fail.Status.ResponseChange.code, e.message)
                        } else {
                            ApiResult.Fail(ApiResult.Fail.Status.Unknown.code, e.message)
                        }
                    }

                    // Reached only when every row parsed without throwing.
                    return ApiResult.Success(resultList)
                } else {
                    return ApiResult.Fail(ApiResult.Fail.Status.Unknown.code)
                }
            }
        }
    }
}
