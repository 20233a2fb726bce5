package android.liqi.com.library.cmoney.client.service

/**
 * Each entry in Rows is one row, given as an array of strings.
 */
data class InfoData (val Rows: ArrayList<Array<String>>)
