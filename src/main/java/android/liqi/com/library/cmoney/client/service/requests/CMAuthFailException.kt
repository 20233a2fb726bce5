/*
 * Exception thrown when a response reports an authentication failure code.
 */
package android.liqi.com.library.cmoney.client.service.requests

class CMAuthFailException(message: String) : Exception(message)
