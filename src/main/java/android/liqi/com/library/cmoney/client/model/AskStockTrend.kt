/*
 * Pairs an ask count with an asked flag, defaulting to zero and false.
 */
package android.liqi.com.library.cmoney.client.model

data class AskStockTrend(
    val askAmount: Int = 0,
    val isAsked: Boolean = false
)
