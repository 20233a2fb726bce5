/*
 * Plain monitored target with code, name and a nullable close value.
 */
package android.liqi.com.library.cmoney.client.model

data class MonitorTarget(
    val code: String,
    val name: String,
    val close: Double?
)
