/*
 * Describes the in-app-purchase product lookup and unwraps its "ProductInfos" list from the reply.
 * Params are fixed at construction. The Deserializer parses the whole body into a private wrapper
 * class and returns only its list.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ProductInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

/**
 * The chosen product type only affects the productType param, and the default NONE still sends its
 * code.
 */
class GetProductInfoRequest(
        productType: ProductInfo.CmoneyProductType = ProductInfo.CmoneyProductType.NONE
): IISRequest.DataInterface<List<ProductInfo>> {
    override val params: List<Pair<String, Any?>> = listOf(
            "action" to IISRequest.Action.GET_PRODUCT_INFO.value,
            "guid" to UserService.instance.guid,
            "appId" to appId,
            "authToken" to UserService.instance.authToken,
            "device" to 2,
            "productType" to productType.code
    )

    override val body: String? = null

    override val path: String = IISRequest.Path.IAP_CHECK.value

    override val deserializer: ResponseDeserializable<List<ProductInfo>> = Deserializer()

    class Deserializer: IISResponseDeserializable<List<ProductInfo>> {
        override fun deserialize(content: String): List<ProductInfo>? {
            val productInfoGroup = Gson().fromJson(content, ProductInfoGroup::class.java)
            return productInfoGroup.productInfo
        }

        // Exists only so Gson can map the top-level "ProductInfos" key onto a list.
        private class ProductInfoGroup(
                @SerializedName("ProductInfos")
                val productInfo: List<ProductInfo>
        )
    }
}
