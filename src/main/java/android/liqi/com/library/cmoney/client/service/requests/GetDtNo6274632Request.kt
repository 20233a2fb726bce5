/*
 * Builds the query parameters for one fixed data-table request and turns its JSON reply into a
 * list of typed row objects. The getter on params supplies the values sent with the request.
 * Deserializer receives the raw response text and maps chosen columns of each row, by position,
 * into a DtNoObject.Data6274632. Session values are read from UserService.instance each time
 * params is read, so they reflect whatever guid and token it holds at that moment. Rows too short
 * to cover every column read are dropped rather than reported.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.Parameters
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlin.text.toDoubleOrNull
import kotlin.text.toIntOrNull

/**
 * Holds no state of its own: path, body and deserializer are fixed at construction, and only
 * params is recomputed.
 */
class GetDtNo6274632Request() : IISRequest.DataInterface<ArrayList<DtNoObject.Data6274632>> {

    override val path = IISRequest.Path.GETDTNODATA.value
    /**
     * With a null body, all request data travels in params.
     */
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6274632>> = Deserializer()

    /**
     * This is a getter rather than a stored value, so each read builds a new list and picks up the
     * current guid and authToken instead of those present when the object was created.
     */
    override val params: Parameters? get() {
        // The list holds name-value pairs. FilterNo is passed as the Int 0 while the rest are
        // strings, and AssignSPID and KeyMap are sent as empty values.
        return listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "6274632"),
                Pair("ParamStr", "SPMode=0;DTMode=0;"),
                Pair("AssignSPID", ""),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken))
    }

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data6274632>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6274632> {
            // Gson parses the reply into a generic tree, and asJsonObject throws if the top level
            // is not a JSON object.
            val data = Gson().fromJson(content, JsonElement::class.java)
            // Expects a "Data" member holding an array whose elements are themselves arrays, one
            // per row.
            val rows = data.asJsonObject.getAsJsonArray("Data")
            val result = mutableListOf<DtNoObject.Data6274632>()

            // Each row must be a JSON array. asJsonArray throws on any other element type, which
            // aborts the whole parse rather than skipping that row.
            rows.forEach { dataUnit ->
                val dataUnitArray = dataUnit.asJsonArray
                // rows are read up to column index 96
                if (dataUnitArray.size() >= 97) {
                    // Columns are read by fixed position, not by name, so any change to the column
                    // layout of the reply shifts every value. Several ranges, such as 5 to 17 and
                    // 51 to 64, are never read.
                    val fId = dataUnitArray[0].asString
                    val fName = dataUnitArray[1].asString
                    val f決定 = dataUnitArray[2].asString.toDoubleOrNull()
                    // Column 73 is read here, out of index order, because the constructor below
                    // takes it as its fourth argument.
                    val fI240WeightBoolHitSPName = dataUnitArray[73].asString.toDoubleOrNull()
                    val f台分 = dataUnitArray[3].asString.toDoubleOrNull()
                    // This column is parsed as Int, so a value such as "3.0" yields null rather
                    // than 3. The same holds for columns 95 and 96.
                    val f族群No = dataUnitArray[4].asString.toIntOrNull()
                    val f離月終同日 = dataUnitArray[95].asString.toIntOrNull()
                    val f離日 = dataUnitArray[96].asString.toIntOrNull()
                    val f狀態燈號 = dataUnitArray[24].asString.toDoubleOrNull()
                    val f狀態燈號極致 = dataUnitArray[25].asString.toDoubleOrNull()
                    val fClp國分1點以內 = dataUnitArray[39].asString.toDoubleOrNull()
                    val fWeightRE = dataUnitArray[93].asString.toDoubleOrNull()
                    val 離開壓力 = dataUnitArray[94].asString.toDoubleOrNull()
                    val f跌停 = dataUnitArray[81].asString.toDoubleOrNull()
                    val f快跌停 = dataUnitArray[82].asString.toDoubleOrNull()
                    val 急拉留單 = dataUnitArray[83].asString.toDoubleOrNull()
                    val 急拉留單買低 = dataUnitArray[84].asString.toDoubleOrNull()
                    val 瞬間急殺留單多 = dataUnitArray[89].asString.toDoubleOrNull()
                    val 瞬間急殺留單賣高多 = dataUnitArray[90].asString.toDoubleOrNull()
                    val 瞬間急殺留單空 = dataUnitArray[91].asString.toDoubleOrNull()
                    val 瞬間急殺留單追空 = dataUnitArray[92].asString.toDoubleOrNull()
                    val f類股分1 = dataUnitArray[65].asString.toDoubleOrNull()
                    val f類股分2 = dataUnitArray[66].asString.toDoubleOrNull()
                    val f類股題材分1 = dataUnitArray[67].asString.toDoubleOrNull()
                    val f類股題材分2 = dataUnitArray[68].asString.toDoubleOrNull()
                    val f類股題材金額分1 = dataUnitArray[69].asString.toDoubleOrNull()
                    val f類股題材金額分2 = dataUnitArray[70].asString.toDoubleOrNull()
                    val f類股題材預留分1 = dataUnitArray[71].asString.toDoubleOrNull()
                    val f類股題材預留分2 = dataUnitArray[72].asString.toDoubleOrNull()
                    val fN240族群位置 = dataUnitArray[77].asString.toDoubleOrNull()
                    val fW240族群位置 = dataUnitArray[78].asString.toDoubleOrNull()
                    val fW60族群位置 = dataUnitArray[79].asString.toDoubleOrNull()
                    val fN60族群位置 = dataUnitArray[80].asString.toDoubleOrNull()
                    val fN240個股位置 = dataUnitArray[85].asString.toDoubleOrNull()
                    val fW240個股位置 = dataUnitArray[86].asString.toDoubleOrNull()
                    val fW60個股位置 = dataUnitArray[87].asString.toDoubleOrNull()
                    val fN60個股位置 = dataUnitArray[88].asString.toDoubleOrNull()
                    val f法人前三分 = dataUnitArray[33].asString.toDoubleOrNull()
                    val f前三大合計 = dataUnitArray[34].asString.toDoubleOrNull()
                    val fLongSP = dataUnitArray[35].asString.toDoubleOrNull()
                    val fShortSP = dataUnitArray[36].asString.toDoubleOrNull()
                    val fKDNo = dataUnitArray[47].asString.toDoubleOrNull()
                    val fKDTotalNo = dataUnitArray[48].asString.toDoubleOrNull()
                    val fBackRating = dataUnitArray[49].asString.toDoubleOrNull()
                    val f類別 = dataUnitArray[50].asString.toDoubleOrNull()
                    val fIIRank = dataUnitArray[26].asString.toDoubleOrNull()
                    val fI20WeightBoolHitSPName = dataUnitArray[42].asString.toDoubleOrNull()
                    val fI60WeightBoolHitSPName = dataUnitArray[43].asString.toDoubleOrNull()

                    val fTodayWeightIncomingBuy = dataUnitArray[18].asString.toDoubleOrNull()
                    val fTodayWeightIncomingSell = dataUnitArray[19].asString.toDoubleOrNull()
                    val fTodayWeightIncomingSelectPos = dataUnitArray[20].asString.toDoubleOrNull()
                    val fTodayWeightIncomingIndexRatio = dataUnitArray[23].asString.toDoubleOrNull()

                    // Arguments are positional, so their order here must match the Data6274632
                    // constructor exactly. Swapping two Double values would still compile and
                    // would silently mix up the fields.
                    result.add(
                            DtNoObject.Data6274632(
                                    fId,
                                    fName,
                                    f決定,
                                    fI240WeightBoolHitSPName,
                                    f台分,
                                    f族群No,
                                    f離月終同日,
                                    f離日,
                                    f狀態燈號,
                                    f狀態燈號極致,
                                    fClp國分1點以內,
                                    fWeightRE,
                                    離開壓力,
                                    f跌停,
                                    f快跌停,
                                    急拉留單,
                                    急拉留單買低,
                                    瞬間急殺留單多,
                                    瞬間急殺留單賣高多,
                                    瞬間急殺留單空,
                                    瞬間急殺留單追空,
                                    f類股分1,
                                    f類股分2,
                                    f類股題材分1,
                                    f類股題材分2,
                                    f類股題材金額分1,
                                    f類股題材金額分2,
                                    f類股題材預留分1,
                                    f類股題材預留分2,
                                    fN240族群位置,
                                    fW240族群位置,
                                    fW60族群位置,
                                    fN60族群位置,
                                    fN240個股位置,
                                    fW240個股位置,
                                    fW60個股位置,
                                    fN60個股位置,
                                    f法人前三分,
                                    f前三大合計,
                                    fLongSP,
                                    fShortSP,
                                    fKDNo,
                                    fKDTotalNo,
                                    fBackRating,
                                    f類別,
                                    fIIRank,
                                    fI20WeightBoolHitSPName,
                                    fI60WeightBoolHitSPName,
                                    fTodayWeightIncomingBuy,
                                    fTodayWeightIncomingSell,
                                    fTodayWeightIncomingSelectPos,
                                    fTodayWeightIncomingIndexRatio
                            )
                    )
                }
            }
            // Copies into an ArrayList to match the declared return type. An empty "Data" array,
            // or one whose rows are all shorter than 97 entries, gives an empty list.
            return ArrayList(result)
        }
    }
}
