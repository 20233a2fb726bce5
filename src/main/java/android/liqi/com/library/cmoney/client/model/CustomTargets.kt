package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Only order is renamed. The other fields match JSON keys spelled exactly as named.
 */
data class CustomTargets(val DocNo: Int,
                         var DocName: String,
                         val ItemList: ArrayList<String> = ArrayList(),
                         @SerializedName("Order")
                         var order: Int = 0)
