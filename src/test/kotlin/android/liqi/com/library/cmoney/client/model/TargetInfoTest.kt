/*
 * Checks that StockSignal's condition codes 1 to 15 each set their own flag and that code 16 is
 * ignored.
 */
package android.liqi.com.library.cmoney.client.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TargetInfoTest {

    @Test
    fun eachConditionCodeReadsBackTheFlagItSets() {
        for (code in 1..15) {
            val signal = StockSignal("2330")
            signal.setCondition(code, true)
            // For each code, exactly that code reads true, so no two codes share a flag.
            assertEquals("code $code", (1..15).map { it == code }, (1..15).map { signal.getCondition(it) })
        }
    }

    @Test
    fun unknownCodeChangesNothingAndReadsFalse() {
        val signal = StockSignal("2330")
        signal.setCondition(16, true)
        // After setting 16, codes 0 through 16 all still read false.
        assertFalse((0..16).any { signal.getCondition(it) })
    }
}
