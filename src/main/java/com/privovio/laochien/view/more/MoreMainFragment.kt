/*
 * Hosts the settings screen and picks its body from the current user's auth state. Pro users get
 * MoreVIPFragment and everyone else gets MoreCommonFragment, placed in container_frameLayout.
 * Every new profile from MoreMainViewModel runs the choice again and replaces the child.
 */
package com.privovio.laochien.view.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.view.BaseFragment

/**
 * 設定頁面
 */
class MoreMainFragment: BaseFragment() {

    companion object {
        /**
         * New instance fragment for interacting with the UI.
         */
        fun newInstance() = MoreMainFragment()
    }

    private lateinit var viewModel: MoreMainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_more_main, container, false)
    }



    /**
     * The ViewModel and observer are set up here, not in onCreateView, so nothing is observed
     * before this callback.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        viewModel = ViewModelProvider(this)[MoreMainViewModel::class.java]
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.liveDataUser.observe(viewLifecycleOwner) {
            // childFragmentManager keeps the chosen child nested inside this fragment's container.
            val transaction = childFragmentManager.beginTransaction()
            if (it.authState.isPro()) {
                transaction.replace(
                    R.id.container_frameLayout,
                    MoreVIPFragment.newInstance()
                )
            } else {
                transaction.replace(
                    R.id.container_frameLayout,
                    MoreCommonFragment.newInstance()
                )
            }

            transaction.commit()
        }
    }
}
