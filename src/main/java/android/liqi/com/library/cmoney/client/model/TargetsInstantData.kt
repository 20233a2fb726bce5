/*
 * Holds a Gson-mapped market snapshot: a market-closed flag and one tick row per target, each with
 * a status code and prices. commKeys and statusCodes flatten the rows, in list order, into
 * comma-joined strings. createInitialTickInfoSet appends blank rows for the given ids.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class TargetsInstantData(

    @SerializedName("IsMarketClosed")
    var isMarketClose: Boolean = false,

    @SerializedName("TickInfoSet")
    var tickInfoSet: ArrayList<TickInfo> = arrayListOf()
){

    data class TickInfo(

        @SerializedName("Commkey")
        var targetId: String = "",

        @SerializedName("StatusCode")
        var statusCode: Int = 0,

        @SerializedName("OpenPrice")
        var openPrice: Double = 0.0,

        @SerializedName("HighestPrice")
        var highestPrice: Double = 0.00,

        @SerializedName("LowestPrice")
        var lowestPrice: Double = 0.00

    )

    val commKeys: String
        get() {
            val sBuilder = StringBuilder()
            for (tick in tickInfoSet) {
                // Each id gets a trailing comma, so ids A and B give "A,B," and an empty list
                // gives an empty string.
                sBuilder.append(tick.targetId + ",")
            }
            return sBuilder.toString()
        }

    val statusCodes: String
        get() {
            val sBuilder = StringBuilder()
            for (tick in tickInfoSet) {
                sBuilder.append(tick.statusCode.toString() + ",")
            }
            return sBuilder.toString()
        }

    /**
     * Appends rather than replaces, so a second call with the same ids duplicates the rows; it
     * returns this for chaining.
     */
    fun createInitialTickInfoSet(idSet: List<String>): TargetsInstantData {
        for (id in idSet) {
            tickInfoSet.add(TickInfo(targetId = id))
        }
        return this
    }
}
