/*
 * Checks that getYearlyDividendAvg averages only the yearly values that parse as numbers and
 * returns null when none do, including for an empty list.
 */
package android.liqi.com.library.cmoney.client.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DividendDataTest {

    /**
     * Numbers the years from 1 in argument order.
     */
    private fun years(vararg values: String) = values.mapIndexed { i, v -> DividendData.YearlyDividend(i + 1, v) }

    @Test
    fun averageLeavesOutYearsWithoutANumber() {
        // Only "2", "3" and the padded " 2.5 " are counted, so padding must not stop a parse: (2 +
        // 3 + 2.5) / 3 = 2.5.
        assertEquals(2.5, DividendData.getYearlyDividendAvg(years("2", "", "3", "-", " 2.5 "))!!, 1e-9)
    }

    @Test
    fun averageIsNullWhenNoYearHasANumber() {
        assertNull(DividendData.getYearlyDividendAvg(years("", "--")))
        assertNull(DividendData.getYearlyDividendAvg(emptyList()))
    }
}
