/*
 * Shareholding ratio row for one date; the figures stay as nullable text.
 */
package android.liqi.com.library.cmoney.client.model.api

data class ShareholdingRatioSummary(
    val date: String,
    val totalHolding: String?,
    val availableShares: String?,
    val percentage: String?
)
