/*
 * Five report reasons, each mapping a constant to its Chinese text.
 */
package com.privovio.community.variable.forum

/**
 * 檢舉原因，message 為送出的文字
 */
enum class ImpeachReason(val message: String) {
    SPAM("垃圾訊息"),
    ABUSE("人身攻擊"),
    PORN("色情內容"),
    FRAUD("詐騙或不實資訊"),
    OTHER("其他")
}
