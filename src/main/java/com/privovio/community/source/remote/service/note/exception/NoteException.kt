/*
 * An exception that carries an integer code alongside its message.
 */
package com.privovio.community.source.remote.service.note.exception

class NoteException(val code: Int, override val message: String) : Exception()
