/*
 * Checks that the serial key read from Firebase Remote Config is sent for activation and that a
 * refused one is not recorded as enabled. await subscribes to an observable's first item and pumps
 * the main looper until it arrives. The test must start the server, configure the client, log in,
 * and configure the cache with the member's guid before setting the remote-config default and
 * calling SerialKeyConfig.
 */
package com.privovio.laochien.service

import android.app.Application
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.laochien.model.SerialActiveResult
import com.privovio.laochien.model.SerialKeyConfig
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/** The free-access serial from remote config is sent to the member server; a refused one is not recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SerialKeyTest {

    @After
    fun tearDown() {
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
    }

    /**
     * Returns the first item, or fails at the !! when nothing arrives within 10 seconds; errors
     * are rethrown from the subscriber.
     */
    private fun <T : Any> await(call: Observable<T>): T {
        var result: T? = null
        call.take(1).subscribe({ result = it }, { throw it })
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result!!
    }

    @Test
    fun aRefusedSerialFailsAndIsNotRecorded() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        APIClientManager.config(APIClientManager.ClientConfiguration(app, 30))
        assertEquals(LoginState.SUCCESS, await(UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass"))).get())
        // The cache is configured after login because it takes the signed-in member's guid.
        StorageCacheManager.configureCache(app, UserService.instance.guid)
        // Sets the serial as a remote-config default, which is where SerialKeyConfig reads it
        // from.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("Serial" to "FREE-2021"))

        // The server refuses this serial, so activation reports FAILURE.
        assertEquals(SerialActiveResult.FAILURE, await(SerialKeyConfig.active()))
        // After the refusal, no serial is recorded as enabled.
        assertEquals(false, await(SerialKeyConfig.hasSerialEnable()))
    }
}
