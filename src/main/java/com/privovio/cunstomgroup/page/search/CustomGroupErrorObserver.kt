/*
 * Shows a short toast naming the failed action for each CustomGroupProvider error delivered to the
 * search page.
 */
package com.privovio.cunstomgroup.page.search

import android.widget.Toast
import androidx.lifecycle.Observer
import com.privovio.cunstomgroup.model.group.CustomGroupProvider

/**
 * Tells the user which custom group action failed.
 */
class CustomGroupErrorObserver(
    private val fragment: SearchFragment
) : Observer<CustomGroupProvider.Error> {

    /**
     * A detached fragment or a null error is ignored, so no toast appears.
     */
    override fun onChanged(error: CustomGroupProvider.Error?) {
        val context = fragment.context ?: return
        error ?: return
        Toast.makeText(context, error.api.getActionName(), Toast.LENGTH_SHORT).show()
    }
}
