package android.liqi.com.library.cmoney.client.model.api

import java.util.Date

/**
 * Holds one data class per dataset, each named after its numeric id. In Data6389661 the three
 * depository fields are 0.0f unless passed, and the nullable fields may be null.
 */
class DtNoObject {

    //6389661 千張大量比重期間數據現值比
    data class Data6389661(
        val date: Date,
        val over400LotConsolidationRatio: Double,
        val over1000LotConsolidationRatio: Double,
        val majorTradeAmount: Double,
        val capitalStock: Double,
        val numberOfPeople: Int,
        val over400trade: Int,
        val over1000trade: Int,
        val close: Double,
        val majorShareholdingRatio: Double,
        val majorTradeAmountOnFriday: Int,
        val majorTradeToatal: Int?,
        val majorTradeToatalEndOfWeek: Double?,
        val xValue: Double?,
        val moreThan400: Int?,
        val moreThan1000: Int?,
        val depositoryChange: Float = 0.0f,
        val weekDepositoryUpDown: Float = 0.0f,
        val depositoryChangeOver1: Float = 0.0f,
    )

    //6386271 歷史月營收
    data class Data6386271(
        val date: Date,
        val monthIncome: Double,
        val monthIncomeYoY: Double,
        val monthIncomeChangeRatio: Double
    )
}
