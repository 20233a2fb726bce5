/*
 * Two plain constants, FB and MANAGER_LEAVE_MSG, with no fields or behaviour.
 */
package com.privovio.laochien.view.club

enum class ReplyStyle {
    FB,
    MANAGER_LEAVE_MSG,
}
