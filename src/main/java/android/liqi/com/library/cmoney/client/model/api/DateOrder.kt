package android.liqi.com.library.cmoney.client.model.api

/**
 * DTOrder value of the data-table requests.
 */
enum class DateOrder(val code: Int) {
    ASC(0),
    DESC(1)
}
