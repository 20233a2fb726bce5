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
 * Requests table 6274632 and turns each returned row into a DtNoObject.Data6274632. The session
 * values are read from UserService on every getParams call.
 */
class GetDtNo6274632Request() : IISRequest.DataInterface<ArrayList<DtNoObject.Data6274632>> {

    override val path = IISRequest.Path.GETDTNODATA.value
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6274632>> = Deserializer()

    override val params: Parameters? get() {
        // Guid and AuthToken are read when the parameters are built, so they follow the current
        // UserService session. AssignSPID and KeyMap are sent as empty strings, not left out.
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

    /**
     * Expects a JSON object whose "Data" member is an array of row arrays. Each row is a
     * positional array of string cells.
     */
    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data6274632>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6274632> {
            val data = Gson().fromJson(content, JsonElement::class.java)
            // The top-level value must be a JSON object, or asJsonObject throws.
            val Data = data.asJsonObject.getAsJsonArray("Data")
            val vGuangDatas = mutableListOf<DtNoObject.Data6274632>()

            // Rows shorter than 97 cells are skipped without any error, so a response with only
            // short rows gives an empty list. Cells past index 96 are ignored.
            Data.forEach { dataUnit ->
                val dataUnitArray = dataUnit.asJsonArray
                // rows are read up to column index 96
                if (dataUnitArray.size() >= 97) {
                    // The id and name are kept as raw strings. Every other cell is parsed and
                    // becomes null when it does not parse.
                    val tmp01 = dataUnitArray[0]
                    val fId = tmp01.asString
                    val tmp02 = dataUnitArray[1]
                    val fName = tmp02.asString
                    val tmp03 = dataUnitArray[2]
                    val f決定 = tmp03.asString.toDoubleOrNull()
                    // Columns are not read in index order. The variable order follows the
                    // Data6274632 constructor, so a column moved here must also stay in the same
                    // argument position below.
                    val tmp04 = dataUnitArray[73]
                    val fI240WeightBoolHitSPName = tmp04.asString.toDoubleOrNull()
                    val tmp05 = dataUnitArray[3]
                    val f台分 = tmp05.asString.toDoubleOrNull()
                    val tmp06 = dataUnitArray[4]
                    // Integer cells use toIntOrNull, which rejects decimal text. "12" gives 12,
                    // but "12.0" gives null.
                    val f族群No = tmp06.asString.toIntOrNull()
                    val tmp07 = dataUnitArray[95]
                    // Indices 95 and 96 are the highest read. They are the reason for the 97-cell
                    // minimum above.
                    val f離月終同日 = tmp07.asString.toIntOrNull()
                    val tmp08 = dataUnitArray[96]
                    val f離日 = tmp08.asString.toIntOrNull()
                    val tmp09 = dataUnitArray[24]
                    val f狀態燈號 = tmp09.asString.toDoubleOrNull()
                    val tmp10 = dataUnitArray[25]
                    val f狀態燈號極致 = tmp10.asString.toDoubleOrNull()
                    val tmp11 = dataUnitArray[39]
                    val fClp國分1點以內 = tmp11.asString.toDoubleOrNull()
                    val tmp12 = dataUnitArray[93]
                    val fWeightRE = tmp12.asString.toDoubleOrNull()
                    val tmp13 = dataUnitArray[94]
                    val 離開壓力 = tmp13.asString.toDoubleOrNull()
                    val tmp14 = dataUnitArray[81]
                    val f跌停 = tmp14.asString.toDoubleOrNull()
                    val tmp15 = dataUnitArray[82]
                    val f快跌停 = tmp15.asString.toDoubleOrNull()
                    val tmp16 = dataUnitArray[83]
                    val 急拉留單 = tmp16.asString.toDoubleOrNull()
                    val tmp17 = dataUnitArray[84]
                    val 急拉留單買低 = tmp17.asString.toDoubleOrNull()
                    val tmp18 = dataUnitArray[89]
                    val 瞬間急殺留單多 = tmp18.asString.toDoubleOrNull()
                    val tmp19 = dataUnitArray[90]
                    val 瞬間急殺留單賣高多 = tmp19.asString.toDoubleOrNull()
                    val tmp20 = dataUnitArray[91]
                    val 瞬間急殺留單空 = tmp20.asString.toDoubleOrNull()
                    val tmp21 = dataUnitArray[92]
                    val 瞬間急殺留單追空 = tmp21.asString.toDoubleOrNull()
                    val tmp22 = dataUnitArray[65]
                    val f類股分1 = tmp22.asString.toDoubleOrNull()
                    val tmp23 = dataUnitArray[66]
                    val f類股分2 = tmp23.asString.toDoubleOrNull()
                    val tmp24 = dataUnitArray[67]
                    val f類股題材分1 = tmp24.asString.toDoubleOrNull()
                    val tmp25 = dataUnitArray[68]
                    val f類股題材分2 = tmp25.asString.toDoubleOrNull()
                    val tmp26 = dataUnitArray[69]
                    val f類股題材金額分1 = tmp26.asString.toDoubleOrNull()
                    val tmp27 = dataUnitArray[70]
                    val f類股題材金額分2 = tmp27.asString.toDoubleOrNull()
                    val tmp28 = dataUnitArray[71]
                    val f類股題材預留分1 = tmp28.asString.toDoubleOrNull()
                    val tmp29 = dataUnitArray[72]
                    val f類股題材預留分2 = tmp29.asString.toDoubleOrNull()
                    val tmp30 = dataUnitArray[77]
                    val fN240族群位置 = tmp30.asString.toDoubleOrNull()
                    val tmp31 = dataUnitArray[78]
                    val fW240族群位置 = tmp31.asString.toDoubleOrNull()
                    val tmp32 = dataUnitArray[79]
                    val fW60族群位置 = tmp32.asString.toDoubleOrNull()
                    val tmp33 = dataUnitArray[80]
                    val fN60族群位置 = tmp33.asString.toDoubleOrNull()
                    val tmp34 = dataUnitArray[85]
                    val fN240個股位置 = tmp34.asString.toDoubleOrNull()
                    val tmp35 = dataUnitArray[86]
                    val fW240個股位置 = tmp35.asString.toDoubleOrNull()
                    val tmp36 = dataUnitArray[87]
                    val fW60個股位置 = tmp36.asString.toDoubleOrNull()
                    val tmp37 = dataUnitArray[88]
                    val fN60個股位置 = tmp37.asString.toDoubleOrNull()
                    val tmp38 = dataUnitArray[33]
                    val f法人前三分 = tmp38.asString.toDoubleOrNull()
                    val tmp39 = dataUnitArray[34]
                    val f前三大合計 = tmp39.asString.toDoubleOrNull()
                    val tmp40 = dataUnitArray[35]
                    val fLongSP = tmp40.asString.toDoubleOrNull()
                    val tmp41 = dataUnitArray[36]
                    val fShortSP = tmp41.asString.toDoubleOrNull()
                    val tmp42 = dataUnitArray[47]
                    val fKDNo = tmp42.asString.toDoubleOrNull()
                    val tmp43 = dataUnitArray[48]
                    val fKDTotalNo = tmp43.asString.toDoubleOrNull()
                    val tmp44 = dataUnitArray[49]
                    val fBackRating = tmp44.asString.toDoubleOrNull()
                    val tmp45 = dataUnitArray[50]
                    val f類別 = tmp45.asString.toDoubleOrNull()
                    val tmp46 = dataUnitArray[26]
                    val fIIRank = tmp46.asString.toDoubleOrNull()
                    val tmp47 = dataUnitArray[42]
                    val fI20WeightBoolHitSPName = tmp47.asString.toDoubleOrNull()
                    val tmp48 = dataUnitArray[43]
                    val fI60WeightBoolHitSPName = tmp48.asString.toDoubleOrNull()

                    // Indices 18–20 and 23 are passed as the last four constructor arguments.
                    val tmp49 = dataUnitArray[18]
                    val fTodayWeightIncomingBuy = tmp49.asString.toDoubleOrNull()
                    val tmp50 = dataUnitArray[19]
                    val fTodayWeightIncomingSell = tmp50.asString.toDoubleOrNull()
                    val tmp51 = dataUnitArray[20]
                    val fTodayWeightIncomingSelectPos = tmp51.asString.toDoubleOrNull()
                    val tmp52 = dataUnitArray[23]
                    val fTodayWeightIncomingIndexRatio = tmp52.asString.toDoubleOrNull()

                    // Arguments are positional and their types must match the constructor.
                    // Swapping two Double? values still compiles but puts the data in the wrong
                    // fields.
                    vGuangDatas.add(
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
            // Copied into an ArrayList because the declared result type is ArrayList. An empty
            // "Data" array gives an empty list, not an error.
            return ArrayList(vGuangDatas)
        }
    }
}
