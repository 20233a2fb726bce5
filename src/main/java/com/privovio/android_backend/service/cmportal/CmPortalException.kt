/*
 * Defines the exception carrying an error code and message from portal responses.
 */
package com.privovio.android_backend.service.cmportal

class CmPortalException(val code: Int, override val message: String) : Exception()
