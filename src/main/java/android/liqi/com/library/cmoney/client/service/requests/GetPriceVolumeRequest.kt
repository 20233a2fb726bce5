/*
 * Builds the request for traditional price-volume data and parses its reply into StockPriceVolume
 * objects. The request supplies query params, a path and no body through IISRequest.DataInterface.
 * The nested Deserializer reads the JSON "Rows" array, one row per record, and takes each field
 * from its column position.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.StockPriceVolume
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson
import com.google.gson.JsonElement
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

class GetPriceVolumeRequest : IISRequest.DataInterface<List<StockPriceVolume>> {
    /**
     * Guid and AuthToken are read from UserService once, when this object is built, so later login
     * changes do not reach a request that already exists.
     */
    override val params = listOf<Pair<String, Any?>>(
            "settingId" to 1,
            "AppId" to appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
    )

    override val path = AppRequest.Path.GET_TRADITION_INFO.value

    override val body: String? = null

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<List<StockPriceVolume>> {
        override fun deserialize(content: String): List<StockPriceVolume> {
            val gsonData = Gson().fromJson(content, JsonElement::class.java)
            return gsonData.asJsonObject
                    .getAsJsonArray("Rows")
                    .map { it.asJsonArray }
                    .mapTo(arrayListOf()) {
                        // Each row needs at least ten columns, and columns 0 and 7 stay strings.
                        // Numeric columns that fail to parse become zero, so a value of "--" in
                        // column 3 yields 0 and in column 1 yields 0.0.
                        StockPriceVolume(
                                it[0].asString,
                                it[1].asString.toDoubleOrNull() ?: 0.0,
                                it[2].asString.toDoubleOrNull() ?: 0.0,
                                it[3].asString.toIntOrNull() ?: 0,
                                it[4].asString.toDoubleOrNull() ?: 0.0,
                                it[5].asString.toDoubleOrNull() ?: 0.0,
                                it[6].asString.toDoubleOrNull() ?: 0.0,
                                it[7].asString,
                                it[8].asString.toDoubleOrNull() ?: 0.0,
                                it[9].asString.toLongOrNull() ?: 0L
                        )
                    }
        }
    }
}
