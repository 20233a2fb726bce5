/*
 * Runs StorageCacheManager against a Robolectric application context. It checks that an object, a
 * boolean and a string stored under string keys read back equal, the object by passing a Gson
 * TypeToken for its generic type. It also checks that after remove the key no longer exists and
 * getString returns null.
 */
package android.liqi.com.library.utility

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomCacheUtilsTest {

    @Test
    fun storedValuesComeBackByKeyAndTypeUntilRemoved() {
        StorageCacheManager.configureCache(ApplicationProvider.getApplicationContext<Application>())
        val viewed = arrayListOf(3L, 5L)

        StorageCacheManager.putObject("StorageKey:CONFIG_VIEWED_VIDEOS", viewed)
        StorageCacheManager.putBoolean("finger", true)
        StorageCacheManager.putString("note", "text")

        // The anonymous TypeToken keeps the element type Long, which an ArrayList class literal
        // alone would lose to erasure.
        assertEquals(viewed, StorageCacheManager.getObject("StorageKey:CONFIG_VIEWED_VIDEOS", object : TypeToken<ArrayList<Long>>() {}.type))
        assertEquals(true, StorageCacheManager.getBoolean("finger"))
        assertEquals("text", StorageCacheManager.getString("note"))

        StorageCacheManager.remove("note")
        assertFalse(StorageCacheManager.exists("note"))
        assertNull(StorageCacheManager.getString("note"))
    }
}
