package com.privovio.community.page.main

/**
 * The host app forwards its back key here; true means the host may go back.
 */
interface BackPressesHandler {
    fun onBackPressed(): Boolean
}
