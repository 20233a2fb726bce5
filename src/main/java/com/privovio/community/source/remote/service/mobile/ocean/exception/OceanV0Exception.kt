/*
 * Exception that carries a numeric code alongside its message, both exposed as properties.
 */
package com.privovio.community.source.remote.service.mobile.ocean.exception

class OceanV0Exception(val code: Int, override val message: String) : Exception()
