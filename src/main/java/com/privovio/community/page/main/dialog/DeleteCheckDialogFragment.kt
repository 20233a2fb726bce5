/*
 * Asks the user to confirm deleting a post. The post and the source flag travel in the arguments,
 * so they survive the dialog being recreated. On confirm, the forum view model picked by the flag
 * is asked to delete the post, and a non-cancellable progress dialog is shown at once.
 */
package com.privovio.community.page.main.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.privovio.community.variable.forum.post.ForumPost

/**
 * 確認刪除貼文
 */
class DeleteCheckDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_POST = "argument_forum_post"
        private const val ARG_IS_FROM_ACTIVITY = "argument_is_from_activity"

        fun newInstance(post: ForumPost, isFromActivity: Boolean) = DeleteCheckDialogFragment().apply {
            arguments = bundleOf(ARG_POST to post, ARG_IS_FROM_ACTIVITY to isFromActivity)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null when the argument is missing. The confirm button then does nothing.
        val post = requireArguments().getParcelable<ForumPost>(ARG_POST)
        val isFromActivity = requireArguments().getBoolean(ARG_IS_FROM_ACTIVITY)
        return AlertDialog.Builder(requireContext())
            .setMessage("確定要刪除這篇貼文嗎？")
            .setNegativeButton("取消", null)
            .setPositiveButton("刪除") { _, _ ->
                post?.let {
                    forumViewModel(isFromActivity).deletePost(it)
                    // Shown in the parent fragment manager, so it stays up after this dialog
                    // closes on the button tap.
                    ProgressingDialogFragment.newInstance().show(parentFragmentManager, "Progressing")
                }
            }
            .create()
    }
}
