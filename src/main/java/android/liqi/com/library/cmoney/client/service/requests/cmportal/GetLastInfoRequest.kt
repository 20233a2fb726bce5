/*
 * Builds a CMPortal request for the latest record of one data type and decodes its reply into a
 * single CMPortalObject. The JSON body is fixed when the object is constructed, so when guid or
 * authToken is null it uses the UserService.instance values current at that moment. The nested
 * Deserializer keeps the same ApiUseType. That type picks the concrete CMPortalObject subclass and
 * its own Gson adapter, which decode the first element of the reply's Rows array.
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject.ApiUseType
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class GetLastInfoRequest(apiUseType: CMPortalObject.ApiUseType, guid: String? = null, authToken: String? = null, private val host: String? = null) : CMPortalRequest.DataInterface<ApiResult<CMPortalObject>>{

    override val params: List<Pair<String, Any>>? = null

    /**
     * Type carries apiUseType.type, the same ApiUseType the Deserializer below switches on, so one
     * instance both asks for and decodes the same kind of record; AppId is read from
     * IISRequest.appId.
     */
    override val body: String = Gson().toJson(
            mapOf(
                    "AppId" to IISRequest.appId,
                    "Guid" to (guid ?: UserService.instance.guid),
                    "AuthToken" to (authToken ?: UserService.instance.authToken),
                    "Type" to apiUseType.type
            )
    )

    override val deserializer: ResponseDeserializable<ApiResult<CMPortalObject>> = Deserializer(apiUseType)

    override val path: String = CMPortalRequest.Path.GET_LAST_INFO.value

    /**
     * A given host replaces the default, so host "myhost" yields "myhost/CMPortal"; with host null
     * the interface's own basePath is used.
     */
    override val basePath: String? get() = host?.let { it + "/CMPortal" } ?: super.basePath

    class Deserializer(private val apiUseType: CMPortalObject.ApiUseType) : ResponseDeserializable<ApiResult<CMPortalObject>>{

        override fun deserialize(content: String): ApiResult<CMPortalObject> {

            // The reply is parsed loosely first so the Rows key can be checked; content that is
            // not a JSON object makes asJsonObject throw instead of returning Fail.
            val asJsonObject = Gson().fromJson(content, JsonElement::class.java)
            return when {
                asJsonObject.asJsonObject.has("Rows") -> {
                    // Only element 0 of Rows is decoded, so any later rows are ignored, and an
                    // empty Rows array makes the index access throw.
                    val asJsonArray = asJsonObject.asJsonObject["Rows"].asJsonArray
                    ApiResult.Success(when(apiUseType){
                        ApiUseType.TAIEX_LongShort -> {
                            // The TypeToken names the concrete subclass so Gson applies the
                            // adapter registered for it, and the result comes back typed as the
                            // CMPortalObject supertype; each branch builds a fresh Gson holding
                            // just that one adapter.
                            GsonBuilder().registerTypeAdapter(CMPortalObject.TAIEXLongShort::class.java, CMPortalObject.TAIEXLongShort.Deserializer()).create().fromJson<CMPortalObject>(asJsonArray[0], object : TypeToken<CMPortalObject.TAIEXLongShort>() {}.type)
                        }
                        ApiUseType.StockStethoscope -> {
                            GsonBuilder().registerTypeAdapter(CMPortalObject.StockStethoscope::class.java, CMPortalObject.StockStethoscope.Deserializer()).create().fromJson<CMPortalObject>(asJsonArray.get(0), object : TypeToken<CMPortalObject.StockStethoscope>() {}.type)
                        }
                        // The regular and PM option variants share one object shape and one
                        // decoder.
                        ApiUseType.OptionsStethoscope,
                        ApiUseType.OptionStethoscope_PM -> {
                            GsonBuilder().registerTypeAdapter(CMPortalObject.OptionStethoscope::class.java, CMPortalObject.OptionStethoscope.Deserializer()).create().fromJson<CMPortalObject>(asJsonArray[0], object : TypeToken<CMPortalObject.OptionStethoscope>() {}.type)
                        }

                        // Every one-minute and five-minute K type, regular or PM, decodes to KBar.
                        ApiUseType.TAIEX_OneMinuteK,
                        ApiUseType.EXF_OneMinuteK,
                        ApiUseType.FXF_OneMinuteK,
                        ApiUseType.TXF_OneMinuteK,
                        ApiUseType.TXF_FiveMinutesK,

                        ApiUseType.TXF_OneMinuteK_PM,
                        ApiUseType.TXF_FiveMinutesK_PM -> {
                            GsonBuilder().registerTypeAdapter(CMPortalObject.KBar::class.java, CMPortalObject.KBar.Deserializer()).create().fromJson<CMPortalObject>(asJsonArray.get(0), object : TypeToken<CMPortalObject.KBar>() {}.type)
                        }
                        ApiUseType.FiveMinuteWaveBand,
                        ApiUseType.FiveMinuteWaveBand_PM -> {
                            GsonBuilder().registerTypeAdapter(CMPortalObject.WaveBand::class.java, CMPortalObject.WaveBand.Deserializer()).create().fromJson<CMPortalObject>(asJsonArray.get(0), object : TypeToken<CMPortalObject.WaveBand>() {}.type)
                        }

                        else -> {
                            // Any ApiUseType not listed above falls back to the StockStethoscope
                            // decoder.
                            GsonBuilder().registerTypeAdapter(CMPortalObject.StockStethoscope::class.java, CMPortalObject.StockStethoscope.Deserializer()).create().fromJson<CMPortalObject>(asJsonArray[0], object : TypeToken<CMPortalObject.StockStethoscope>() {}.type)
                        }
                    })
                }
                else -> {
                    // A reply without Rows is reported as Fail with code -1 rather than as an
                    // exception.
                    ApiResult.Fail(-1, "Failed")
                }
            }
        }
    }

}
