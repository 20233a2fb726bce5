/*
 * Four login-notification modes: closed, below a count, once a day, or every time.
 */
package com.privovio.laochien.model

enum class LoginNotifyStatu {
    Close,
    BelowNotifyCount,
    OnceADay,
    EveryTime
}
