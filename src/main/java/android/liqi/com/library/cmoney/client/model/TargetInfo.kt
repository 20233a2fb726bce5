package android.liqi.com.library.cmoney.client.model

data class TargetInfo(

    var priceVolume: PriceVolume,

    var stockSignal: StockSignal,

    var basicInfo: BasicInfo,

    var updateMark: Boolean = false

) {
    /**
     * Taken from priceVolume on every read, so replacing priceVolume changes id.
     */
    val id: String
        get() = priceVolume.stockID
}
