/*
 * Converts between two enums by matching constant names.
 */
package android.liqi.com.library.cmoney.client.model

inline fun <reified T : Enum<T>, reified U: Enum<U>> convertState(value: Int, default: U): U {
    // value is an ordinal of T, and an index outside 0 until the size of T throws. If U has no
    // constant with that name, default is returned.
    val name = enumValues<T>()[value].name
    return enumValues<U>().firstOrNull {
        it.name == name
    } ?: default
}
