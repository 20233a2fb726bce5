package android.liqi.com.library.cmoney.client.model.api

import java.util.Date

// Nested data classes that hold date-based and per-share financial values.
class DtNoObject {

    /**
     * Every value is kept as text, so sorting compares characters ("10" before "9") and equality
     * treats "1.0" and "1.00" as different.
     */
    data class Data6151741(val code: String,
                           val name: String,
                           val EPSNear1S : String,
                           val EPSNearYear : String,

                           val EPSNear2To5S : String,
                           val EPSGrowRatio_1 : String,
                           val EPSGrowRatio_2 : String,
                           val accumulationIncomePositiveGrow : String,

                           val monthIncomeNearMonth : String,
                           val monthIncomeNearTwoMonth : String,
                           val monthGrowRatio : String,
                           val yearGrowRatio : String,

                           val EPSNearTwoYear : String,
                           val EPSNear9S : String,
                           val EPSNear5S : String)

    /**
     * The date is a mutable java.util.Date and takes part in equals and hashCode. Changing it
     * after the object is used as a map key or set element breaks lookups.
     */
    data class Data5457255(val date: Date,
                           val close: String,
                           val PBRatio: String,
                           val BookValuePerShare: String,
                           val BookValuePerShare08: String,
                           val BookValuePerShare16 : String,
                           val BookValuePerShare24 : String,
                           val BookValuePerShare32 :String)



}
