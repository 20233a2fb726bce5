/*
 * Immutable data class pairing a stock id with its scale, feature and detail text, all required
 * strings.
 */
package android.liqi.com.library.cmoney.client.model.api

data class ClassifyDescription(val stockId: String,
                               val scale: String,
                               val feature: String,
                               val detail: String)
