/*
 * Describes a CMPortal request for an energy name pair. It posts a JSON body of app id, guid and
 * auth token, and uses UserService's values for either of the last two that is null. Its
 * Deserializer turns the reply array into an ApiResult.
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest.Companion.appId

class GetEnergyNameRequest(guid: String? = null,
						   authToken: String? = null,
						   private val host: String? = null)
	: CMPortalRequest.DataInterface<ApiResult<CMPortalObject.EnergyName>> {

	override val path: String
		get() = CMPortalRequest.Path.GET_ENERGY_NAME.value
	override val params: List<Pair<String, Any>>? = null
	/**
	 * The body is serialized once, at construction, so the UserService fallbacks are read then and
	 * not when the request is sent.
	 */
	override val body: String? = Gson().toJson(mapOf(
		"AppId" to appId,
		"Guid" to (guid ?: UserService.instance.guid),
		"AuthToken" to (authToken ?: UserService.instance.authToken))
	)
	/**
	 * With host "api" the base path becomes "api/CMPortal"; with no host the interface's default
	 * base path is used.
	 */
	override val basePath: String?
		get() = if (host == null) super.basePath else "$host/CMPortal"
	override val deserializer: ResponseDeserializable<ApiResult<CMPortalObject.EnergyName>> = Deserializer()

	class Deserializer : ResponseDeserializable<ApiResult<CMPortalObject.EnergyName>> {

		override fun deserialize(content: String): ApiResult<CMPortalObject.EnergyName>? {
			val gson = Gson()
			// The reply must be a JSON array. With at least three entries, entries 0 and 2 each
			// supply the first four strings of one EnergyNameUnit, and entry 1 is skipped.
			val result: ApiResult<CMPortalObject.EnergyName> = gson.fromJson(content, JsonElement::class.java).asJsonArray.run {
				if (size() >= 3) {
					val original = get(0).asJsonArray
					val afterAfter = get(2).asJsonArray
					ApiResult.Success(
						CMPortalObject.EnergyName(
							CMPortalObject.EnergyNameUnit(
								original[0].asString,
								original[1].asString,
								original[2].asString,
								original[3].asString
							),
							CMPortalObject.EnergyNameUnit(
								afterAfter[0].asString,
								afterAfter[1].asString,
								afterAfter[2].asString,
								afterAfter[3].asString
							)
						)
					)
				} else {
					// A reply array with fewer than three entries gives a Fail with code -1
					// instead of a result.
					ApiResult.Fail(-1, "Failed")
				}
			}
			return result
		}
	}
}
