package android.liqi.com.library.cmoney.client.model.api

import java.util.Date

class DtNoObject {

    /**
     * Only date is typed; every market figure stays a String, so callers must parse numbers
     * themselves and handle values that do not parse.
     */
    data class Data3029257(
        val date: Date,
        val open: String,
        val high: String,
        val low: String,
        val close: String,
        val volume: String,
        val foreign_investor_open_interest: String,
        val foreign_investor_net_buy_sell: String,
        val dealer_open_interest_MTX: String,
        val investment_trust_open_interest_MTX: String,
        val foreign_investor_open_interest_MTX: String,
        val retail_investors_open_interest_MTX: String,
        val amount: String
    )

    /**
     * Same rule as above: values other than date are unparsed Strings.
     */
    data class Data5334393(
        val date: Date,
        val close: String,
        val PERatio: String,
        val EPSEstimate: String,
        val EPSEstimate5: String,
        val EPSEstimate10: String,
        val EPSEstimate15: String,
        val EPSEstimate20: String,
        val EPSEstimate25: String
    )

}
