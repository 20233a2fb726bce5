/*
 * The two login kinds LoginRequest accepts: email with password, or a Facebook token.
 */
package android.liqi.com.library.cmoney.client.service.requests

sealed class LoginType {
    class NormalLogin(val email: String, val password: String) : LoginType()
    class FBLogin(val token: String) : LoginType()
}
