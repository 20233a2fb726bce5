/*
 * Level value read by Gson from the Level key; @Parcelize makes it Parcelable so it can be put in
 * Bundles.
 */
package android.liqi.com.library.cmoney.client.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LevelInfo(
    @SerializedName("Level")
    val level: Int = 0
) : Parcelable
