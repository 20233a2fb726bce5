/*
 * Describes a CMPortal history request for one ApiUseType. The JSON body carries the app id, the
 * guid, the auth token and the type code, and UserService's guid or token is used where either
 * argument is null. The Deserializer receives the same ApiUseType, picks the matching row class
 * and its Gson adapter, and parses the reply's Rows array into an ApiResult list.
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject.ApiUseType
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest.Companion.appId

class GetHistoryRequest (apiUseType: ApiUseType,
						 guid: String? = null,
						 authToken: String? = null,
						 private val host: String? = null)
	: CMPortalRequest.DataInterface<ApiResult<ArrayList<CMPortalObject>>> {

	override val path: String
		get() = CMPortalRequest.Path.GET_HISTORY.value
	override val params: List<Pair<String, Any>>? = null
	override val body: String? = Gson().toJson(mapOf(
		"AppId" to appId,
		"Guid" to (guid ?: UserService.instance.guid),
		"AuthToken" to (authToken ?: UserService.instance.authToken),
		"Type" to apiUseType.type)
	)
	/**
	 * With host "api" the base path becomes "api/CMPortal"; otherwise the interface default is
	 * kept.
	 */
	override val basePath: String?
		get() = if (host == null) super.basePath else "$host/CMPortal"
	/**
	 * Handing the same apiUseType to the Deserializer keeps the parsed row class in step with the
	 * Type code sent in the body.
	 */
	override val deserializer: ResponseDeserializable<ApiResult<ArrayList<CMPortalObject>>> = Deserializer(apiUseType)

	class Deserializer(private val apiUseType: ApiUseType): ResponseDeserializable<ApiResult<ArrayList<CMPortalObject>>> {

		override fun deserialize(content: String): ApiResult<ArrayList<CMPortalObject>>? {
			val gson = Gson()
			val rows = gson.fromJson(content, JsonElement::class.java)
				.asJsonObject
			// Only a top-level object holding a Rows key counts as success; an object without it
			// yields Fail(-1, "Failed"). A reply that is not a JSON object makes asJsonObject
			// throw before this check.
			val result: ApiResult<ArrayList<CMPortalObject>> = if (rows.has("Rows")) {

				val rowsArray = rows.get("Rows").asJsonArray
				// Every when branch assigns type, so it is definitely set before fromJson reads
				// it.
				val type: Type
				// Each branch pairs a list TypeToken with a Gson that has the element class's own
				// Deserializer registered, so each row is read by that adapter.
				val listGson = when(apiUseType) {
					// These one-minute and five-minute K types, PM sessions included, all parse
					// their rows as KBar.
					ApiUseType.TAIEX_OneMinuteK,
					ApiUseType.EXF_OneMinuteK,
					ApiUseType.FXF_OneMinuteK,
					ApiUseType.TXF_OneMinuteK,
					ApiUseType.TXF_FiveMinutesK,
					ApiUseType.TXF_OneMinuteK_PM,
					ApiUseType.TXF_FiveMinutesK_PM-> {
						type = object : TypeToken<ArrayList<CMPortalObject.KBar>>() {}.type
						GsonBuilder()
							.registerTypeAdapter(CMPortalObject.KBar::class.java, CMPortalObject.KBar.Deserializer())
							.create()
					}
					ApiUseType.TAIEX_LongShort -> {
						type = object : TypeToken<ArrayList<CMPortalObject.TAIEXLongShort>>() {}.type
						GsonBuilder()
							.registerTypeAdapter(CMPortalObject.TAIEXLongShort::class.java, CMPortalObject.TAIEXLongShort.Deserializer())
							.create()
					}
					ApiUseType.StockStethoscope -> {
						type = object : TypeToken<ArrayList<CMPortalObject.StockStethoscope>>() {}.type
						GsonBuilder()
							.registerTypeAdapter(CMPortalObject.StockStethoscope::class.java, CMPortalObject.StockStethoscope.Deserializer())
							.create()
					}

					ApiUseType.FiveMinuteWaveBand,
					ApiUseType.FiveMinuteWaveBand_PM -> {
						type = object : TypeToken<ArrayList<CMPortalObject.WaveBand>>() {}.type
						GsonBuilder()
							.registerTypeAdapter(CMPortalObject.WaveBand::class.java, CMPortalObject.WaveBand.Deserializer())
							.create()
					}

					ApiUseType.OptionsStethoscope,
					ApiUseType.OptionStethoscope_PM -> {
						type = object : TypeToken<ArrayList<CMPortalObject.OptionStethoscope>>() {}.type
						GsonBuilder()
							.registerTypeAdapter(CMPortalObject.OptionStethoscope::class.java, CMPortalObject.OptionStethoscope.Deserializer())
							.create()
					}
					else -> {
						type = object : TypeToken<ArrayList<CMPortalObject.StockStethoscope>>() {}.type
						GsonBuilder()
							.registerTypeAdapter(CMPortalObject.StockStethoscope::class.java, CMPortalObject.StockStethoscope.Deserializer())
							.create()
					}
				}
				// Parsing straight from the rowsArray element avoids turning it back into text;
				// the list holds whichever element class the branch chose.
				ApiResult.Success(listGson.fromJson<Any>(rowsArray, type) as ArrayList<CMPortalObject>)
			} else {
				ApiResult.Fail(-1, "Failed")
			}
			return result
		}
	}
}
