/*
 * Exception subclass that carries only a message and adds no behavior.
 */
package android.liqi.com.library.cmoney.client.service.requests

class CMException(message: String) : Exception(message)
