/*
 * Gson-mapped groups of target ids by category, plus a mutable list of custom targets.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class StockTarget(

    val TseAndOtc : Set<String> = emptySet(),

    val StockFutures : Set<String> = emptySet(),

    val DayTrade : Set<String> = emptySet(),

    @SerializedName("IssuanceOfWarrants")
    val warrants : Set<String> = emptySet(),

    @SerializedName("IssuanceOfConvertibleBonds")
    val convertibleBonds : Set<String> = emptySet(),

    var customTargets : List<String> = emptyList()

)
