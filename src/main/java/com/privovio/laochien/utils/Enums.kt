/*
 * Holds small enum types under one class, so they are referenced as Enums.Name; the holder has no
 * state or methods of its own.
 */
package com.privovio.laochien.utils

class Enums {

    enum class KChartType {
        DAY,
        WEEK,
        RECOVER_DAY_K,
        RECOVER_WEE_K
    }

    enum class StockRightsType {
        OVER_400,
        OVER_600,
        OVER_800,
        OVER_1000
    }

    enum class LargeTraderTradeType {
        OVER_400,
        OVER_1000
    }

    enum class RatioUpDownState {
        UP_LIMIT,       //漲停
        DOWN_LIMIT,     //跌停
        UP,             //上漲
        DOWN,           //下跌
        UNCHANGED       //無漲跌
    }

    class Symbol {
        enum class TargetType {
            MarketIndex,     //市場
            Stock            //股票
        }
    }
}
