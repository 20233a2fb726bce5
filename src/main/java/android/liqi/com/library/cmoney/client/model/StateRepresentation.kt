package android.liqi.com.library.cmoney.client.model

/**
 * A server response code paired with the state it stands for.
 */
interface StateRepresentation<T> {
    val value: Int
    val state: T
}
