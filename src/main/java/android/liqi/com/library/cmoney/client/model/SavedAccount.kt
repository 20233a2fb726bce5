/*
 * Email, nullable password and isLogout flag; guid and authToken default empty.
 */
package android.liqi.com.library.cmoney.client.model

data class SavedAccount(
    val email: String,
    val password: String?,
    val isLogout: Boolean,
    val guid: String = "",
    val authToken: String = ""
)
