/*
 * Fetches rows of DtNo 10919380 for one code, reading guid and token from UserService. Each row of
 * the reply's Data array becomes a DtNoObject.Data10919380. The request holds only parameters, and
 * Deserializer decodes the positional row layout.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo10919380Request(val code: String): IISRequest.DataInterface<ArrayList<DtNoObject.Data10919380>> {

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data10919380>> = Deserializer()

    override var body: String? = null
        private set

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * Because this is a getter, the list is rebuilt on every read and picks up the current guid
     * and token. code is spliced into ParamStr, so code 2330 gives a string starting with
     * AssignID=2330;.
     */
    override val params: List<Pair<String, Any?>>?
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "10919380",
            "ParamStr" to "AssignID=${code};DTMode=0;DTRange=20;DTOrder=1;MajorTable=M828;MTPeriod=3;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data10919380>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data10919380> {
            val jsonResult = JsonObjectDeserializer().deserialize(content)!!
            val result = arrayListOf<DtNoObject.Data10919380>()
            // Each Data entry must be an array of at least three cells, or asJsonArray or get
            // throws.
            val dataArray = jsonResult.getAsJsonArray("Data")
            dataArray.forEach {
                val item = it.asJsonArray
                val msg = item.get(0).asString
                // toIntOrNull turns a non-numeric cell into null, so "12" gives 12 but "-" gives
                // null, and such cells do not abort the parse.
                val year = item.get(1).asString.toIntOrNull()
                val month = item.get(2).asString.toIntOrNull()
                result.add(DtNoObject.Data10919380(msg, year, month))
            }
            return result
        }

    }

}
