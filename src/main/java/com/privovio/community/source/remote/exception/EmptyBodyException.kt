/*
 * Signals a successful HTTP response that carried no body to parse.
 */
package com.privovio.community.source.remote.exception

class EmptyBodyException : Exception("Response body is empty.")
