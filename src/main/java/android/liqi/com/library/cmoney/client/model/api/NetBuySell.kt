/*
 * Holds one record of twenty-four text fields, keyed by a date string, with no logic of its own.
 */
package android.liqi.com.library.cmoney.client.model.api

/**
 * As a data class it gets value-based equals, hashCode, toString, copy and componentN functions
 * from its constructor properties, so two records with identical strings compare equal; every
 * field is a non-null String, so numbers stay unparsed text and each field must be given some
 * string.
 */
data class NetBuySell(
    val dateString: String,
    val foreignInvestorsNetBuySell: String,
    val foreignInvestorsHoldingShares: String,
    val investmentTrustNetBuySell: String,
    val investmentTrustHoldingShares: String,
    val dealerNetBuySell: String,
    val dealerHoldingShares: String,
    val foreignInvestorsHoldingSharesRatio: String,
    val investmentTrustHoldingSharesRatio: String,
    val dealerHoldingSharesRatio: String,
    val institutionalInvestorsNetBuySell: String,
    val institutionalInvestorsHoldingSharesRatio: String,
    val institutionalInvestorsHoldingShares: String,
    val foreignInvestorsHoldingSharesChange: String,
    val foreignInvestorsNetBuyNetSellAmount: String,
    val foreignInvestorsHoldingSharesMarketValue: String,
    val investmentTrustNetBuyNetSellAmount: String,
    val investmentTrustHoldingSharesMarketValue: String,
    val dealerNetBuyNetSellAmount: String,
    val dealerHoldingSharesMarketValue: String,
    val institutionalInvestorsNetBuyNetSellAmount: String,
    val institutionalInvestorsHoldingSharesMarketValue: String,
    val dealerOwned: String,
    val dealerHedging: String
)
