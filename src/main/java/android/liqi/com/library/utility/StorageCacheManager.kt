/*
 * Exposes one process-wide key-value store that forwards every call to a single CustomCacheUtils
 * instance held by this object. Strings use writeFile/readFile, while objects and booleans use
 * writeObjectFile/readObjectFile with a reflection Type telling the reader what to rebuild.
 */
package android.liqi.com.library.utility

import android.content.Context
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object StorageCacheManager {
    private val cacheInstance = CustomCacheUtils()

    fun configureCache(context: Context, identity: String? = null) {
        cacheInstance.configureCache(context, identity)
    }

    fun putObject(storageKey: String, objectGotPut: Any) {
        cacheInstance.writeObjectFile(storageKey, objectGotPut)
    }

    fun getObject(storageKey: String, typeToken: Type): Any? {
        return cacheInstance.readObjectFile(storageKey, typeToken)
    }

    /**
     * JvmName keeps this generic overload from clashing on the JVM with the untyped getObject of
     * the same erased signature, and the cast to T is unchecked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getTypedObject")
    fun <T> getObject(storageKey: String, typeToken: Type): T? = cacheInstance.readObjectFile(storageKey, typeToken) as T?

    fun putString(key: String, content: String) {
        cacheInstance.writeFile(key, content)
    }

    fun getString(key: String): String? {
        return cacheInstance.readFile(key)
    }

    fun putBoolean(key: String, content: Boolean) {
        putObject(key, content)
    }

    fun getBoolean(key: String): Boolean? {
        // The anonymous TypeToken subclass captures Boolean as the Type for the reader.
        val type = object : TypeToken<Boolean>() {}.type
        return cacheInstance.readObjectFile(key, type) as Boolean?
    }

    fun exists(key: String): Boolean {
        return cacheInstance.hasCache(key)
    }

    fun remove(key: String) {
        cacheInstance.deleteFile(key)
    }
}
