/*
 * Gives IIS response deserializers their auth-failure code list, which holds only 101.
 */
package android.liqi.com.library.cmoney.client.service.requests

interface IISResponseDeserializable<T:Any> : CMResponseDeserializable<T> {
    override val authFailCodes: List<Int>
        get() = listOf(101)
}
