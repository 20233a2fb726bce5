/*
 * Lists every ImpeachReason and reports the post with the one tapped. Like the delete dialog, it
 * keeps the post and source flag in its arguments and sends the report through the forum view
 * model of the screen that opened it.
 */
package com.privovio.community.page.main.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.privovio.community.variable.forum.ImpeachReason
import com.privovio.community.variable.forum.post.ForumPost

/**
 * 選擇檢舉原因後送出檢舉
 */
class ImpeachDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_POST = "argument_forum_post"
        private const val ARG_IS_FROM_ACTIVITY = "argument_is_from_activity"

        fun newInstance(post: ForumPost, isFromActivity: Boolean) = ImpeachDialogFragment().apply {
            arguments = bundleOf(ARG_POST to post, ARG_IS_FROM_ACTIVITY to isFromActivity)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val post = requireArguments().getParcelable<ForumPost>(ARG_POST)
        val isFromActivity = requireArguments().getBoolean(ARG_IS_FROM_ACTIVITY)
        // The same array feeds both the labels and the lookup, so the tapped index always maps
        // back to the reason shown.
        val reasons = ImpeachReason.values()
        return AlertDialog.Builder(requireContext())
            .setTitle("檢舉貼文")
            .setItems(reasons.map { it.message }.toTypedArray()) { _, which ->
                post?.let { forumViewModel(isFromActivity).impeachPost(it, reasons[which]) }
            }
            .setNegativeButton("取消", null)
            .create()
    }
}
