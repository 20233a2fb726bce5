package com.privovio.community.page.main

import androidx.fragment.app.Fragment

/**
 * A tab that may use the back key itself, e.g. to scroll its list back to the top.
 */
abstract class BackPressFragment : Fragment() {

    /**
     * True when the host may go back; false when the tab used the back key.
     */
    open fun onBackPressed(): Boolean = true
}
