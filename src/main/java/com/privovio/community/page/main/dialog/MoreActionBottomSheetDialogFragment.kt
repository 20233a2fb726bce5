/*
 * Shows a bottom sheet of actions on a forum post, where the layout and the buttons that get
 * listeners depend on the viewer's ranking and on whether the viewer wrote the post. newInstance
 * packs the post, the viewer and the activity flag into arguments, and onCreate unpacks them into
 * fields. onCreateDialog then picks a layout and calls setButtonAction. That call has to come
 * after setContentView, because findViewById can only find buttons in the content that is already
 * set. A click on delete or impeach removes this sheet and shows the follow-up dialog in one
 * fragment transaction.
 */
package com.privovio.community.page.main.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import com.privovio.community.R
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 更多動作 dialog fragment
 */
internal class MoreActionBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * [TAG] 更多動作 dialog tag name
         */
        const val TAG = "MoreActionBottomSheetDialogFragment"

        /**
         * [ARG_POST] 文章
         */
        private const val ARG_POST = "argument_forum_post"

        /**
         * [ARG_USER_AUTHOR] 使用者身份資訊
         */
        private const val ARG_USER_AUTHOR = "argument_user_author"

        /**
         * 用來辨別是否是存在於公開活動中
         */
        private const val ARG_IS_FROM_ACTIVITY = "argument_is_from_activity"

        /**
         * 產生 Dialog Fragment
         *
         * @param post 產生的文章
         * @param userAuthor 使用者資訊
         * @param isFromActivity 是否存在於公開活動中
         * @return [DialogFragment]
         */
        fun newInstance(
            post: ForumPost,
            userAuthor: Author,
            isFromActivity: Boolean = false
        ): DialogFragment {

            // The values go into the arguments bundle so they survive fragment recreation, and
            // onCreate reads them back with getParcelable and getBoolean.
            return MoreActionBottomSheetDialogFragment().apply {
                arguments = bundleOf(
                    ARG_POST to post,
                    ARG_USER_AUTHOR to userAuthor,
                    ARG_IS_FROM_ACTIVITY to isFromActivity
                )
            }
        }
    }

    /**
     * [forumPost] 文章
     */
    private var forumPost: ForumPost? = null

    /**
     * [userAuthor] 使用者身份資訊
     */
    private var userAuthor: Author? = null

    /**
     * 是否存在於公開活動中
     */
    private var isFromActivity: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When arguments are missing, the fields stay null and false, so onCreateDialog returns a
        // sheet with no content and no listeners.
        arguments?.apply {
            forumPost = getParcelable(ARG_POST)
            userAuthor = getParcelable(ARG_USER_AUTHOR)
            isFromActivity = getBoolean(ARG_IS_FROM_ACTIVITY)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext())
        // A null viewer, or a ranking outside the three handled ones, leaves the BottomSheetDialog
        // empty and unwired.
        userAuthor?.apply {
            when (ranking) {
                Author.UserRanking.Normal -> {
                    // A normal viewer whose id equals the post header's author id gets the "yours"
                    // layout. With the safe calls, any null in that chain makes the left side
                    // null.
                    if (forumPost?.header?.author?.id == this.id) {
                        dialog.setContentView(R.layout.community_layout_forum_post_bottom_sheet_dialog_normal_yours)
                    } else {
                        dialog.setContentView(R.layout.community_layout_forum_post_bottom_sheet_dialog_normal)
                    }
                }

                Author.UserRanking.Supervisor -> {
                    dialog.setContentView(R.layout.community_layout_forum_post_bottom_sheet_dialog_supervisor)
                }

                Author.UserRanking.Owner -> {
                    dialog.setContentView(R.layout.community_layout_forum_post_bottom_sheet_dialog_owner)
                }

                else -> {
                }
            }

            setButtonAction(dialog, this)
        }

        return dialog
    }

    /**
     * The branches must mirror the layout choice in onCreateDialog. A normal author gets only
     * delete, a normal non-author gets only impeach, and supervisors and owners get both. If the
     * chosen layout lacks a button, findViewById returns null and that listener is skipped.
     */
    private fun setButtonAction(dialog: BottomSheetDialog, author: Author) {
        when (author.ranking) {
            Author.UserRanking.Normal -> {
                if (forumPost?.header?.author?.id == author.id) {
                    setDeleteAction(dialog)
                } else {
                    setImpeachAction(dialog)
                }
            }

            Author.UserRanking.Supervisor -> {
                setImpeachAction(dialog)
                setDeleteAction(dialog)
            }

            Author.UserRanking.Owner -> {
                setImpeachAction(dialog)
                setDeleteAction(dialog)
            }

            else -> {
            }
        }
    }

    private fun setDeleteAction(dialog: BottomSheetDialog) {
        dialog.findViewById<View>(R.id.delete_button)?.setOnClickListener {
            forumPost?.let { post ->
                showDeleteCheckDialog(post)
            }
        }
    }

    private fun setImpeachAction(dialog: BottomSheetDialog) {
        dialog.findViewById<View>(R.id.impeach_button)?.setOnClickListener {
            forumPost?.let { post ->
                showImpeachDialog(post)
            }
        }
    }

    private fun dismissBefore(
        block: (FragmentTransaction) -> Unit
    ) {
        // This throws if the fragment is no longer attached. The transaction is not committed
        // here, so block must commit it; the show(transaction, tag) calls below do this.
        requireFragmentManager()
            .beginTransaction()
            .run {
                remove(this@MoreActionBottomSheetDialogFragment)
                block(this)
            }

    }

    /**
     * isFromActivity is passed through to the next dialog so it keeps the same context.
     */
    private fun showDeleteCheckDialog(post: ForumPost) {
        dismissBefore { transaction ->
            DeleteCheckDialogFragment.newInstance(post, isFromActivity)
                .show(transaction, "Delete_check")
        }
    }

    private fun showImpeachDialog(post: ForumPost) {
        dismissBefore { transaction ->
            ImpeachDialogFragment.newInstance(post, isFromActivity)
                .show(transaction, "Impeach")
        }
    }
}
