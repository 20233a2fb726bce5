/*
 * Large-trader reveal levels, which Gson reads and writes as the strings "0" through "3".
 */
package com.privovio.laochien.viewModel

import com.google.gson.annotations.SerializedName

enum class LargeTraderRevealType {
    @SerializedName("0") OVER_100,
    @SerializedName("1") OVER_200,
    @SerializedName("2") OVER_400,
    @SerializedName("3") OVER_1000
}
