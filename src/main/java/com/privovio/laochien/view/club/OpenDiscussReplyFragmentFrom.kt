/*
 * Six plain constants, NONE first, with no fields or behaviour.
 */
package com.privovio.laochien.view.club

enum class OpenDiscussReplyFragmentFrom {
    NONE,
    CLUB,
    STOCK_DETAIL,
    EMILY_STOCK_FORUM,
    CUSTOM_STOCK_FORUM,
    USER_PROFILE,
}
