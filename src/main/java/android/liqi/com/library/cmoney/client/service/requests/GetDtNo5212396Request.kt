/*
 * Queries member holdings through GETDTNODATA with DtNo 5212396. The request authenticates with
 * the app id and the current user's Guid and AuthToken, and maps each Data row to a Data5212396.
 * The params getter reads those credentials from UserService.instance on every access, so they
 * reflect the session at the moment params is read. The nested Deserializer keeps every row and
 * picks five fixed columns from it.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

/* Token Session 查詢 會員持股 */
class GetDtNo5212396Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data5212396>> {
    override var body: String? = null
        private set
    override val path = IISRequest.Path.GETDTNODATA.value
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5212396>> = Deserializer()
    /**
     * Typed Any? because the credential entries taken from UserService may hold null values.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "5212396",
            "ParamStr" to "SPMode=2;DTMode=0;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5212396>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5212396> {
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val data = jsonObject
                    .getAsJsonArray("Data")
            val result = arrayListOf<DtNoObject.Data5212396>()
            data
                    .forEach {
                        val dataArray = it.asJsonArray
                        // Rows need at least 37 columns, since index 36 is read, and shorter rows
                        // throw. The numeric columns use toFloatOrNull, so a non-numeric cell such
                        // as "-" becomes null instead of failing the parse.
                        DtNoObject.Data5212396(
                            code = dataArray[0].asString,
                            otherProfitAndLoss = dataArray[26].asString.toFloatOrNull(),
                               // 借股餘額@股 -> 空頭庫存股數
                            nonBusinessExpenditure = dataArray[27].asString.toFloatOrNull(),
                               // 現股買股 -> 現股庫存股數
                            profitMargin = dataArray[29].asString.toFloatOrNull(),
                            directorShareholdingRatio = dataArray[36].asString.toFloatOrNull()
                        ).apply { result.add(this) }
                    }
            return result
        }
    }
}
