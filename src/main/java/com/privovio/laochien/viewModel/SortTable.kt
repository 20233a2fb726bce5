/*
 * Names the three tables that a sort can apply to.
 */
package com.privovio.laochien.viewModel

enum class SortTable {
    BASIC_INFO,
    INSIDE_TRADER,
    CHIP_ANALYSIS
}
