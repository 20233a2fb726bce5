/*
 * Three outcomes of activating a serial: success, already used, or failure.
 */
package com.privovio.laochien.model

enum class SerialActiveResult {
    SUCCESS,
    ALREADY_USED,
    FAILURE
}
