/*
 * Gson-mapped stock tag that pairs a commodity key and name with an integer bull/bear return
 * value.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class StockTag (

    @SerializedName("BullBear")
    var bullBear : Int,    //看多空報酬

    @SerializedName("CommKey")
    var commKey : String,

    @SerializedName("CommName")
    var commName : String
)
