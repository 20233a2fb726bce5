/*
 * Requests a DtNo data set for one assigned code and turns each reply row into a Data14131190,
 * keeping reply order. The code is placed into ParamStr as AssignID. Because params is a getter,
 * guid and authToken are read from the UserService singleton on every access, so the session that
 * is current at send time is used. The Deserializer parses the reply as a JSON object and maps the
 * Data array by position.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

// 關於 DtNo.14131190 的 request
class GetDtNo14131190Request constructor(private val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data14131190>> {

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data14131190>> = Deserializer()

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "14131190"),
                Pair("ParamStr", "AssignID=$code;DTMode=0;DTRange=20;DTOrder=1;MajorTable=M847;MTPeriod=4;"),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.getInstance().guid),
                Pair("AuthToken", UserService.getInstance().authToken))

    @Suppress("ObjectLiteralToLambda")
    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data14131190>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data14131190> {
            // The !! throws if JsonObjectDeserializer returns null, so an unparsable reply fails
            // the request instead of giving an empty list.
            val json = JsonObjectDeserializer().deserialize(content)!!
            val data = json.getAsJsonArray("Data")
            val list = ArrayList<DtNoObject.Data14131190>()
            // The result is a list, so rows with the same id are all kept. Column 4 is skipped.
            // Columns 0 and 8 stay strings, and the other numeric cells become null when they do
            // not parse.
            data.forEach {
                list.add(DtNoObject.Data14131190(
                        it.asJsonArray[0].asString,
                        it.asJsonArray[1].asString.toFloatOrNull(),
                        it.asJsonArray[2].asString.toFloatOrNull(),
                        it.asJsonArray[3].asString.toFloatOrNull(),
                        it.asJsonArray[5].asString.toFloatOrNull(),
                        it.asJsonArray[6].asString.toFloatOrNull(),
                        it.asJsonArray[7].asString.toFloatOrNull(),
                        it.asJsonArray[8].asString, // 2016Q3
                        it.asJsonArray[9].asString.toFloatOrNull())
                )
            }

            return list
        }
    }
}
