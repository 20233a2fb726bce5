/*
 * Lists the four states a Resource can report.
 */
package com.privovio.laochien.utils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    UNKNOWN
}
