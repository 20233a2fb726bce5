/*
 * Requests Data8032584 rows for one code and maps each row of the reply's Data array to one object
 * by fixed cell positions. Unlike the requests that read UserService, this one takes guid and auth
 * token from the constructor, and either may be null. Parsing goes through JsonObjectDeserializer
 * before the rows are walked.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.util.ArrayList

class GetDtNo8032584Request(
    val code: String,
    val guid: String?,
    val authToken: String?) : IISRequest.DataInterface<ArrayList<DtNoObject.Data8032584>> {
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value
    /**
     * The code travels inside ParamStr, while the separate AssignID entry is always sent empty.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "8032584",
            "ParamStr" to "AssignID=${code};DTMode=0;DTRange=30;DTOrder=1;MajorTable=M810;MTPeriod=3;",
            "AssignID" to "",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken
        )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data8032584>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data8032584>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data8032584> {
            // A null result from JsonObjectDeserializer throws NullPointerException here.
            val json = JsonObjectDeserializer().deserialize(content)!!
            val rows = json.getAsJsonArray("Data")

            val result = arrayListOf<DtNoObject.Data8032584>()
            for (row in rows) {
                // No size check is made. A row with fewer than six cells throws and aborts the
                // whole list instead of being skipped.
                val item = row.asJsonArray
                val eventType = item[1].asString.take(4)
                // Prefer the 4-char prefix of item[1], fall back to that of item[2]
                val conferenceType = item[2].asString.take(4).run {
                    takeIf { it.isNotEmpty() && it.length == 4 } ?: ""
                }.run {
                    if (eventType.isNotEmpty() && eventType.length == 4) eventType else this
                }

                result.add(
                    DtNoObject.Data8032584(
                        year = conferenceType,
                        yearSeason = item[0].asString,
                        exDividendDay = item[1].asString.toDate("yyyyMMdd"),
                        exRightDay = item[2].asString.toDate("yyyyMMdd"),
                        exDividendCash = item[3].asString.toFloatOrNull() ?: 0f,
                        exRightStock = item[4].asString.toFloatOrNull() ?: 0f,
                        totalDividend = item[5].asString.toFloatOrNull() ?: 0f
                    )
                )
            }

            return result
        }
    }
}
