/*
 * Holds the Data rows of a table response as string lists.
 */
package android.liqi.com.library.cmoney.client.service.requests

data class StockShortInfoCollection(
    val Data: ArrayList<ArrayList<String>>
)
