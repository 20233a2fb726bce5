/*
 * Holds one dated row of holder counts and ratios, read from JSON by Gson, which matches each
 * property to the key in its SerializedName annotation rather than to the Kotlin name.
 */
package com.privovio.laochien.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Counts are Long and ratios Double; every property except date has a zero default, so Kotlin
 * callers must pass only the date.
 */
data class DtNo13233174(
  //基本資料
  @SerializedName("日期")  val date: Date,
  @SerializedName("100張以上(人):期底") val over100HolderAmount: Long = 0,
  @SerializedName("200張以上(人):期底") val over200HolderAmount: Long = 0,
  @SerializedName("400張以上(人):期底") val over400HolderAmount: Long = 0,
  @SerializedName("1000張以上(人):期底") val over1000HolderAmount: Long = 0,
  @SerializedName("對應日 人數:合計") val totalHolder: Long = 0,
  @SerializedName("100張以上_大戶比例") val over100HolderRatio: Double = 0.0,
  @SerializedName("200張以上_大戶比例") val over200HolderRatio: Double = 0.0,
  @SerializedName("400張以上_大戶比例") val over400HolderRatio: Double = 0.0,
  @SerializedName("1000張以上_大戶比例") val over1000HolderRatio: Double = 0.0,
  @SerializedName("收盤價:期底") val closePrice: Double = 0.0
)
