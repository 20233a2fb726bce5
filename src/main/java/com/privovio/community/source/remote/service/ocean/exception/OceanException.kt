/*
 * An exception that carries an integer code alongside its message.
 */
package com.privovio.community.source.remote.service.ocean.exception

class OceanException(val code: Int, override val message: String) : Exception()
