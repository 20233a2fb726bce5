/*
 * Hosts the market index screen: it sets the activity layout and loads a main fragment for the
 * TAIEX index into the fragment container. createIntent builds the explicit intent that opens this
 * activity and takes no extra data.
 */
package com.privovio.laochien.view.market_index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.privovio.laochien.R
import com.privovio.laochien.view.BaseActivity
import com.privovio.laochien.viewModel.MarketIndexMainViewModel

class MarketIndexMainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_index)

        loadRootFragment(R.id.fragment_container,
                MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.TAIEX, true))

    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MarketIndexMainActivity::class.java)
        }
    }
}
