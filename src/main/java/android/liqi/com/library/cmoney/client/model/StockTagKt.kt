/*
 * Builds an Article.StockInfo from the tag's key and name, dropping bullBear.
 */
package android.liqi.com.library.cmoney.client.model

fun StockTag.toStockInfo(): Article.StockInfo {
    return Article.StockInfo(commKey, commName)
}
