/*
 * Builds a GETDTNODATA query for DtNo "3029257" on one index and parses the reply into a list of
 * Data3029257 rows. The constructor values for index code, day count and date order are only used
 * inside the ParamStr string. The nested Deserializer parses the text with JsonObjectDeserializer
 * and walks the "Data" array. In each row, column 0 is a yyyyMMdd date and columns 1 to 12 are
 * kept as strings in a fixed order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DateOrder
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * 指數
 */

class GetDtNo3029257Request (private val indexCode: String,
               private val dataDays: Int,
               private val dateOrder: DateOrder
): IISRequest.DataInterface<ArrayList<DtNoObject.Data3029257>>{
    override val path:String
        get() =IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any?>>
        get() {
            val params = ArrayList<Pair<String, Any>>()
            params.add(Pair("action",IISRequest.Action.GETDTNODATA.value))
            params.add(Pair("DtNo", "3029257"))
            // Example: indexCode "X1" and dataDays 30 give
            // "AssignID=X1;DTMode=0;DTRange=30;DTOrder=" followed by dateOrder.code and the fixed
            // MajorTable and period settings.
            params.add(Pair("ParamStr","AssignID=$indexCode;DTMode=0;DTRange=$dataDays;DTOrder=${dateOrder.code};MajorTable=M002;MTPeriod=0;MTDurationOP=2;"))
            // This separate AssignID is sent empty, so the index code reaches the server only
            // through ParamStr above.
            params.add(Pair("AssignID", ""))
            params.add(Pair("KeyMap", ""))
            params.add(Pair("FilterNo", 0))
            return params

        }

    override val body: String?
        get() = null

    override val deserializer:ResponseDeserializable<ArrayList<DtNoObject.Data3029257>>
        get() = Deserializer()

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data3029257>>{
        override fun deserialize(content: String): ArrayList<DtNoObject.Data3029257>? {
            // The !! turns a null result from JsonObjectDeserializer into a NullPointerException
            // instead of a null list.
            val jsonElement = JsonObjectDeserializer().deserialize(content)!!
            val jsonArray = jsonElement.getAsJsonArray("Data")

            val list = ArrayList<DtNoObject.Data3029257>()
            jsonArray.forEach {
                val jsonArr = it.asJsonArray
                // The pattern expects a four-digit year, two-digit month and two-digit day with no
                // separators.
                val date = jsonArr[0].asString.toDate("yyyyMMdd")

                // Rows whose date cannot be parsed are skipped without reading the other columns
                date?.apply {
                    // A row with a parsed date must have at least 13 entries (indices 0 to 12), or
                    // this indexing throws.
                    val openingPrice = jsonArr[1].asString
                    val maxPrice = jsonArr[2].asString
                    val minPrice = jsonArr[3].asString
                    val closingPrice = jsonArr[4].asString
                    val transactionVolume = jsonArr[5].asString
                    val transactionAmount = jsonArr[6].asString
                    val weighting = jsonArr[7].asString
                    val frequency = jsonArr[8].asString
                    val mr5Point = jsonArr[9].asString
                    val mr10Point = jsonArr[10].asString
                    val mr20Point = jsonArr[11].asString
                    val mr60Point = jsonArr[12].asString

                    // Arguments are positional and mostly strings, so their order must match the
                    // Data3750389 constructor. Swapping two of them still compiles but mislabels
                    // the values. Here, this is the parsed Date from the apply block.
                    list.add(DtNoObject.Data3029257(this,openingPrice,maxPrice,minPrice,closingPrice,transactionVolume,transactionAmount,weighting,frequency,mr5Point,mr10Point,mr20Point,mr60Point))
                }
            }

            return list
        }
    }
}
