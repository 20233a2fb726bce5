package android.liqi.com.library.utility

object EnumHelper {
    /**
     * K-line period sent to the server.
     */
    enum class KLineTimeRange(val value: Int) {
        DAY(1),
        WEEK(2),
        MONTH(3)
    }

    /**
     * Media charge type: free or charged.
     */
    enum class ChargeType(val value: Int) {
        Free(0),
        Charge(1)
    }

    enum class Transaction {
        Open,
        Close
    }
}
