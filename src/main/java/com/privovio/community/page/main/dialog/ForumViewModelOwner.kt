package com.privovio.community.page.main.dialog

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import com.privovio.community.di.COMMUNITY_FORUM_VIEWMODEL
import com.privovio.community.page.forum.ForumViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The forum view model of the screen that opened the dialog: the post detail activity, or the
 * forum fragment whose child the dialog is.
 */
internal fun Fragment.forumViewModel(isFromActivity: Boolean): ForumViewModel {
    val owner: ViewModelStoreOwner = if (isFromActivity) requireActivity() else requireParentFragment()
    return owner.getViewModel(COMMUNITY_FORUM_VIEWMODEL)
}
