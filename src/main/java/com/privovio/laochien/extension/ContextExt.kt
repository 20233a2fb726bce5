/*
 * Copies plain text to the system clipboard, using the text itself as the clip's label.
 */
package com.privovio.laochien.extension

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

fun Context.copyToClipboard(s: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(s, s)
    clipboard.setPrimaryClip(clip)
}
