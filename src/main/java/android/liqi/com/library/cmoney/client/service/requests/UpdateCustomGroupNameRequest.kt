/*
 * Renames a custom group: the group number and new name go with the rename action and the current
 * user's session to the custom-group path, and the reply is read as a success flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class UpdateCustomGroupNameRequest(docNO: Int, docName: String): IISRequest.DataInterface<Boolean> {

  /**
   * The guid and authtoken values are taken from UserService when the request is constructed.
   */
  override val params = listOf(
    "action" to IISRequest.Action.UPDATE_CUSTOM_GROUP_NAME.value,
    "appid" to IISRequest.appId,
    "guid" to UserService.instance.guid,
    "authtoken" to UserService.instance.authToken,
    "docNo" to docNO,
    "docName" to docName
  )

  override val body: String? = null
  override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

  override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
}
