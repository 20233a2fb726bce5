/*
 * Either a Success holding non-null data or an Error holding an exception.
 */
package com.privovio.laochien.model

sealed class Result<out T> {

    data class Success<out T : Any>(val data: T) : Result<T>()

    data class Error(val exception: Exception): Result<Nothing>()

}
