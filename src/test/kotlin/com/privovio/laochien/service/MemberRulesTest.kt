/*
 * Checks two member rules without any server. The first is which UserAuthState values isPro
 * accepts. The second is how InsideTraderRequest's deserializer turns rows of strings into entries
 * keyed by stock id, with one value per week.
 */
package com.privovio.laochien.service

import android.app.Application
import android.liqi.com.library.cmoney.client.model.UserAuthState
import com.privovio.laochien.extension.isPro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberRulesTest {

    @Test
    fun onlyAppPurchasesAndCustomCodeThreeArePro() {
        assertTrue(UserAuthState.APP_PAID.isPro())
        // Of the Custom codes, only 3 is pro; Custom(4) below is not.
        assertTrue(UserAuthState.Custom(3).isPro())
        assertFalse(UserAuthState.PC_PAID.isPro())
        assertFalse(UserAuthState.Trial.isPro())
        assertFalse(UserAuthState.Custom(4).isPro())
    }

    @Test
    fun largeTraderRowsAreKeyedByStockAndReadWeekByWeek() {
        // Each inner array is read as id, name, then four weekly values. The id becomes the map
        // key.
        val rows = InsideTraderRequest.Deserializable().deserialize(
            """[["2330","台積電","1.5","2.5","3.5","x"],["2317","鴻海","-1","0","1","2"]]"""
        )
        assertEquals(2, rows.size)
        val tsmc = rows["2330"]!!
        assertEquals("台積電", tsmc.name)
        // The unparsable "x" in the fourth week comes out as Double.MIN_VALUE rather than as an
        // error.
        assertEquals(listOf(1.5, 2.5, 3.5, Double.MIN_VALUE), listOf(tsmc.near1Week, tsmc.near2Week, tsmc.near3Week, tsmc.near4Week))
        // A delta of 0.0 demands the exact value -1.0.
        assertEquals(-1.0, rows["2317"]!!.near1Week, 0.0)
    }
}
