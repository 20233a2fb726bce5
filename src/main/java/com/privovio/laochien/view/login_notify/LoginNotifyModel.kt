/*
 * Stored record of the last dismissal date and the total dismissal count.
 */
package com.privovio.laochien.view.login_notify

import java.util.Date

data class LoginNotifyModel(
    val date: Date,
    val loginCount: Int
)
