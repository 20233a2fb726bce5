/*
 * Bundles price/volume, signal and basic info for one target, and maps integer condition codes 1
 * to 15 onto StockSignal flags. Two parallel tables share the same code-to-flag pairs: one reads a
 * flag and one writes it. This lets setCondition and getCondition round-trip, so a value written
 * under a code is read back under that same code. Codes outside 1 to 15 are ignored on write and
 * read as false.
 */
package android.liqi.com.library.cmoney.client.model

data class TargetInfo(

    var priceVolume: PriceVolume,

    var stockSignal: StockSignal,

    var basicInfo: BasicInfo,

    var updateMark: Boolean = false

) {
    /**
     * Derived on each access, so it follows priceVolume if that property is replaced.
     */
    val id: String
        get() = priceVolume.stockID
}

val stockSignalQueryMap = hashMapOf<Int, (StockSignal) -> Boolean>(
    1 to { it.equitiesOver20E },
    2 to { it.higherThanTrend },
    3 to { it.gapAndOverPrice },
    4 to { it.strongList },
    5 to { it.trendUpward },
    6 to { it.overDay20MA },
    7 to { it.breakthrough },
    8 to { it.goldCross },
    9 to { it.lowerThanTrend },
    10 to { it.gapAndDownPrice },
    11 to { it.weakList },
    12 to { it.trendDownward },
    13 to { it.fallBelowDay20MA },
    14 to { it.fallback },
    15 to { it.deadCross }

)

/**
 * Must keep the same code-to-flag pairs as stockSignalQueryMap, or getCondition would read a
 * different flag than setCondition wrote.
 */
val stockSignalSettingMap = hashMapOf<Int, (StockSignal, Boolean) -> Unit>(
    1 to { it, enable -> it.equitiesOver20E = enable },
    2 to { it, enable -> it.higherThanTrend = enable },
    3 to { it, enable -> it.gapAndOverPrice = enable },
    4 to { it, enable -> it.strongList = enable },
    5 to { it, enable -> it.trendUpward = enable },
    6 to { it, enable -> it.overDay20MA = enable },
    7 to { it, enable -> it.breakthrough = enable },
    8 to { it, enable -> it.goldCross = enable },
    9 to { it, enable -> it.lowerThanTrend = enable },
    10 to { it, enable -> it.gapAndDownPrice = enable },
    11 to { it, enable -> it.weakList = enable },
    12 to { it, enable -> it.trendDownward = enable },
    13 to { it, enable -> it.fallBelowDay20MA = enable },
    14 to { it, enable -> it.fallback = enable },
    15 to { it, enable -> it.deadCross = enable }

)

fun StockSignal.setCondition(code: Int, isActive: Boolean) {
    // An unknown code finds no entry, so the safe call skips it and the signal stays unchanged.
    stockSignalSettingMap[code]?.invoke(this, isActive)
}

fun StockSignal.getCondition(code: Int): Boolean {
    // For example, code 0 or 16 finds no entry and falls back to false.
    return stockSignalQueryMap[code]?.invoke(this) ?: false
}
