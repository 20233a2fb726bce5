package android.liqi.com.library.utility

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Type

/**
 * Keeps each entry as a file named after its key; objects are stored as Gson JSON. Until
 * configureCache is called every read finds nothing and every write is dropped.
 */
class CustomCacheUtils {
    private var cacheDir: File? = null
    private val gson = Gson()

    fun configureCache(context: Context, identity: String?) {
        cacheDir = File(context.filesDir, "custom_cache" + (identity?.let { "/$it" } ?: "")).apply { mkdirs() }
    }

    private fun fileOf(key: String): File? = cacheDir?.let { File(it, key.replace(Regex("[^A-Za-z0-9._-]"), "_")) }

    fun writeFile(key: String, content: String) {
        fileOf(key)?.writeText(content)
    }

    fun readFile(key: String): String? = fileOf(key)?.takeIf { it.exists() }?.readText()

    fun writeObjectFile(key: String, `object`: Any) {
        writeFile(key, gson.toJson(`object`))
    }

    fun readObjectFile(key: String, type: Type): Any? = readFile(key)?.let { gson.fromJson<Any>(it, type) }

    fun hasCache(key: String): Boolean = fileOf(key)?.exists() ?: false

    fun deleteFile(key: String) {
        fileOf(key)?.delete()
    }
}
