/*
 * Whether a member is currently logged in or logged out.
 */
package android.liqi.com.library.cmoney.client.service

enum class CurrentLoginStatus {
    LOGIN, LOGOUT
}
