package com.privovio.laochien.service

/**
 * Target kinds, each carrying a fixed integer code, 1 to 4, in value.
 */
enum class CommonTargetType(val value: Int) {
    DOC_NO(1), ROOM_ID(2), ANNOUNCEMENT(3), WEB_URL(4)
}
