/*
 * Holds one item's code, name and preclose, all as strings.
 */
package android.liqi.com.library.cmoney.client.model

data class EmilyQualifiedItem(
    val code: String,
    val name: String,
    val preclose: String
)
