/*
 * Makes deep copies by writing an object to an in-memory Java serialization stream and reading it
 * back, so the copy shares no mutable objects with the source.
 */
package com.privovio.laochien.extension

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

fun <T : Serializable> deepCopy(obj: T): T {
    val byteArrayOutputStream = ByteArrayOutputStream()
    val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
    // Every object reachable from obj must be Serializable, otherwise writeObject throws
    // NotSerializableException.
    objectOutputStream.writeObject(obj)
    objectOutputStream.close()
    val byteArrayInputStream = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
    val objectInputStream = ObjectInputStream(byteArrayInputStream)
    return objectInputStream.readObject() as T
}
/**
 * The same round trip for a list; its elements must be serializable at runtime even though T is
 * only bounded by Any.
 */
fun <T : Any> ArrayList<T>.deepCopy(): ArrayList<T> {
    val outputStream = ByteArrayOutputStream()
    val objectOutputStream = ObjectOutputStream(outputStream)
    objectOutputStream.writeObject(this)
    objectOutputStream.close()
    val byteArrayInputStream = ByteArrayInputStream(outputStream.toByteArray())
    val inputStream = ObjectInputStream(byteArrayInputStream)
    return inputStream.readObject() as ArrayList<T>
}
