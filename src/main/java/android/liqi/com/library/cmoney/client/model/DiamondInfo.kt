/*
 * Carries a diamond level, quantity and level interval, decoded from JSON by Gson and passed
 * between Android components as a Parcelable through the CREATOR companion.
 */
package android.liqi.com.library.cmoney.client.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DiamondInfo(
    @SerializedName("Level")
    var level: Int,
    @SerializedName("Quantity")
    var quantity: Int,
    @SerializedName("IntervalOfDiamondLevel")
    var intervalOfDiamondLevel: Int
) : Parcelable {
    /**
     * Reads the three ints in the same order writeToParcel writes them; changing either order
     * silently swaps values.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(level)
        writeInt(quantity)
        writeInt(intervalOfDiamondLevel)
    }

    companion object CREATOR : Parcelable.Creator<DiamondInfo> {
        override fun createFromParcel(parcel: Parcel): DiamondInfo {
            return DiamondInfo(parcel)
        }

        override fun newArray(size: Int): Array<DiamondInfo?> {
            return arrayOfNulls(size)
        }
    }
}
