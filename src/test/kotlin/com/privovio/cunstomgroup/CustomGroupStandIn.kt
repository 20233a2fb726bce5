/*
 * Prepares the custom-group module for tests and gives them polling and server-lookup helpers.
 * start must run before any view model or activity is requested. It starts StandInServer, resets
 * this GUID's groups to two known ones, starts Koin on the Robolectric application, initialises
 * BackendHelper and loads the module's Koin modules. It then returns a member parameter carrying a
 * token the server issued. Tests read server state through group and wait for asynchronous results
 * with waitUntil.
 */
package com.privovio.cunstomgroup

import android.app.Application
import android.os.Looper
import com.privovio.android_backend.di.BackendHelper
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.di.customGroupBaseModule
import com.privovio.cunstomgroup.di.customGroupDatabaseModule
import com.privovio.cunstomgroup.di.customGroupModelModule
import com.privovio.cunstomgroup.di.customGroupViewModelModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.Store

/** Joins the module as App.onCreate does and gives the stand-in member two known groups. */
object CustomGroupStandIn {
    /**
     * Same GUID string as AppScreens.GUID.
     */
    const val GUID = "5d1c0c6e-standin-0001"

    fun start(): MemberApiParam {
        StandInServer.start()
        val store = StandInServer.store
        // Removing this GUID's groups first keeps the seed exact if the store is reused. For
        // example, group 903, which the sort test adds, would otherwise carry over.
        store.groups.removeAll { it.guid == GUID }
        // The last argument is the group's order value; EditJobTest compares these values to check
        // group sorting.
        store.groups += Store.Group(GUID, 901, "自選股1", listOf("2330", "2317", "2454"), 1)
        store.groups += Store.Group(GUID, 902, "航運金融", listOf("2603"), 2)
        val app = RuntimeEnvironment.getApplication() as Application
        // loadKoinModules needs a started Koin context, so startKoin comes first. Each test's
        // tearDown stops Koin so the next start can run again.
        startKoin { androidContext(app) }
        BackendHelper.init(app)
        loadKoinModules(listOf(customGroupBaseModule, customGroupDatabaseModule, customGroupViewModelModules, customGroupModelModule))
        // The token comes from the store's signIn for this member, so requests made with it are
        // accepted.
        return MemberApiParam(30, GUID, store.signIn(store.member(GUID)!!))
    }

    /**
     * Reads the server's copy directly and returns null when this GUID has no group with that
     * docNo.
     */
    fun group(docNo: Int): Store.Group? = StandInServer.store.groups.firstOrNull { it.guid == GUID && it.docNo == docNo }

    /**
     * Each pass idles the main looper so posted LiveData updates and callbacks run, then sleeps 20
     * ms so background threads can progress. It fails through check after 15 s with the label in
     * the message. The condition is tested before the deadline, so a condition met on the last
     * pass still passes.
     */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
