/*
 * Requests the DtNo in IISRequest.DtNo.CHIP_STATUS and maps each row of the reply's "Data" array
 * into a Data3750389 keyed by the code in column 0. The nested Deserializer reads columns by fixed
 * index, not in order. Six columns become Boolean flags by comparing the text to "1", and thirteen
 * are kept as strings. Columns 1, 7, 12 to 14, 18 and 20 to 24 are never read, but a row still
 * needs at least 31 entries because index 30 is accessed.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * 籌碼動能
 */

class GetDtNo3750389Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data3750389>>{

    override val path:String
        get() =IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any?>>
        get() {
            // These parameters have the same shape as the other GETDTNODATA requests. Only the
            // DtNo and the SPMode value in ParamStr differ.
            val params = ArrayList<Pair<String, Any>>()
            params.add(Pair("action", IISRequest.Action.GETDTNODATA.value))
            params.add(Pair("DtNo", IISRequest.DtNo.CHIP_STATUS.code))
            params.add(Pair("ParamStr", "SPMode=0;DTMode=0;"))
            params.add(Pair("AssignSPID", ""))
            params.add(Pair("KeyMap", ""))
            params.add(Pair("FilterNo", 0))
            return params
        }

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data3750389>>
        get() = Deserializer()


    class Deserializer:IISResponseDeserializable<ArrayList<DtNoObject.Data3750389>>{
        override fun deserialize(content: String): ArrayList<DtNoObject.Data3750389>? {
            // Gson is called directly here. A reply that is not a JSON object makes asJsonObject
            // throw, and a missing "Data" key fails at the forEach below.
            val jsonElement = Gson().fromJson(content, JsonElement::class.java)
            val jsonArray = jsonElement.asJsonObject.getAsJsonArray("Data")
            val list = ArrayList<DtNoObject.Data3750389>()

            jsonArray.forEach {
                val jsonArr = it.asJsonArray

                val code = jsonArr[0].asString

                // Only the exact text "1" yields true. For example, "0", "" and "true" all yield
                // false.
                val isTrendUp = jsonArr[28].asString == "1"
                val isChipStable = jsonArr[25].asString == "1"
                val isEnergySustained = jsonArr[26].asString == "1"

                val isEnergyFurtherIncrease = jsonArr[29].asString == "1"
                val isChipConcentrated = jsonArr[27].asString == "1"
                val isTrendFurtherIncrease = jsonArr[30].asString == "1"

                // The local variables follow the constructor's parameter order, not the column
                // order. For example, accumulationTrend comes from column 17 and volumeScore from
                // column 8. When a column mapping changes, the index is what must be edited.
                val accumulationScore = jsonArr[2].asString
                val averageDailyTransactionVolume = jsonArr[3].asString
                val averageRetailInvestorRatio = jsonArr[4].asString
                val averageInstitutionalInvestorRatio = jsonArr[5].asString
                val institutionalInvestorsScore = jsonArr[6].asString
                val accumulationTrend= jsonArr[17].asString
                val volumeScore = jsonArr[8].asString
                val dynamicTrend = jsonArr[16].asString
                val institutionalInvestmentPriceScore = jsonArr[9].asString
                val vpc = jsonArr[10].asString
                val institutionalInvestmentPriceTrend = jsonArr[15].asString
                val volumePriceRelationshipScore = jsonArr[11].asString
                val lastDayStoreCompareQty = jsonArr[19].asString

                // Arguments are passed by position, with six Booleans followed by fourteen
                // strings. Reordering two values of the same type would compile silently and store
                // them in the wrong fields.
                list.add(DtNoObject.Data3750389(
                    code,
                    isTrendUp,
                    isChipStable,
                    isEnergySustained,
                    isEnergyFurtherIncrease,
                    isChipConcentrated,
                    isTrendFurtherIncrease,
                    accumulationScore,
                    averageDailyTransactionVolume,
                    averageRetailInvestorRatio,
                    averageInstitutionalInvestorRatio,
                    institutionalInvestorsScore,
                    accumulationTrend,
                    volumeScore,
                    dynamicTrend,
                    institutionalInvestmentPriceScore,
                    vpc,
                    institutionalInvestmentPriceTrend,
                    volumePriceRelationshipScore,
                    lastDayStoreCompareQty
                ))

            }
            return list
        }

    }

}
