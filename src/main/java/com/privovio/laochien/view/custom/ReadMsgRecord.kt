/*
 * Pairs a message string with a Date in one immutable value record.
 */
package com.privovio.laochien.view.custom

import java.util.Date

data class ReadMsgRecord(val date: Date, val msg: String)
