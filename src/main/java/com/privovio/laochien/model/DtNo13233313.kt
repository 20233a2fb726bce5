/*
 * Holds one dated row of depository ratios and amounts, mapped from JSON by Gson through the
 * SerializedName keys.
 */
package com.privovio.laochien.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The two trailing dates are nullable and default to null, unlike the numeric columns, which
 * default to zero; depositoryAmount is an Int while the ratios are Double.
 */
data class DtNo13233313(
  //基本資料
  @SerializedName("日期")  val date: Date,
  @SerializedName("100張以上佔集保比率(%):期底") val over100DepositoryRatio: Double = 0.0,
  @SerializedName("200張以上佔集保比率(%):期底") val over200DepositoryRatio: Double = 0.0,
  @SerializedName("400張以上佔集保比率(%):期底") val over400DepositoryRatio: Double = 0.0,
  @SerializedName("1000張以上佔集保比率(%):期底") val over1000DepositoryRatio: Double = 0.0,
  @SerializedName("100張以下佔集保比率(%):期底") val below100DepositoryRatio: Double = 0.0,
  @SerializedName("集保張數:期底") val depositoryAmount: Int = 0,
  @SerializedName("停止交易起始日:期底") val disableTradeStartDate: Date? = null,
  @SerializedName("開始買賣日期:期底") val startTradingDate: Date? = null
)
