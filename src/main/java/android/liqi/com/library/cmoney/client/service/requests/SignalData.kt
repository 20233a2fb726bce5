package android.liqi.com.library.cmoney.client.service.requests

/**
 * Rows uses the raw JSON name, and each row is an array of strings.
 */
data class SignalData(
        val Rows: ArrayList<Array<String>>
)
