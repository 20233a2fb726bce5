/*
 * Signals a successful HTTP response that arrived with a null body.
 */
package com.privovio.android_backend.exception

class EmptyBodyException : Exception()
