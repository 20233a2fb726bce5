/*
 * Shows a bottom-sheet menu of actions for one article. Each tapped action is passed to the target
 * fragment if it implements Listener, and then the sheet dismisses itself. newInstance packs the
 * article and display flags into the arguments bundle and sets the target fragment. The lazy
 * properties read those values back. onCreateView first wires every button's click handler and
 * then sets each button's visibility from the flags, so hidden buttons still carry handlers.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.model.Article
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.privovio.laochien.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

/**
 * 文章相關選單的 BottomDialogFragment
 */
class ClubArticleMenuDialogFragment : BottomSheetDialogFragment() {

    /**
     * This is read lazily, on the first click only. requireArguments throws if no bundle was set,
     * and the !! throws if the article key is absent, so the fragment must be built through
     * newInstance.
     */
    private val article: Article by lazy {
        requireArguments().getParcelable(BUNDLE_KEY_ARTICLE)!!
    }

    private val displayDeleteButton: Boolean by lazy {
        arguments?.getBoolean(BUNDLE_KEY_DISPLAY_DELETE) ?: false
    }
    private val displayWhistleButton: Boolean by lazy {
        arguments?.getBoolean(BUNDLE_KEY_DISPLAY_WHISTLE) ?: false
    }
    /**
     * The true fallback applies only when the fragment has no arguments at all. With a bundle that
     * lacks the key, getBoolean returns false and the like button is hidden.
     */
    private val displayLikeButton: Boolean by lazy {
        arguments?.getBoolean(BUNDLE_KEY_DISPLAY_LIKE) ?: true
    }

    private val displaySetAnnouncementButton: Boolean by lazy {
        arguments?.getBoolean(BUNDLE_KEY_DISPLAY_ANNOUNCEMENT) ?: false
    }

    /**
     * This flag picks between the set and cancel announcement buttons, and it also hides the
     * report button for an announcement.
     */
    private val isAnnouncement: Boolean by lazy {
        arguments?.getBoolean(BUNDLE_KEY_IS_ANNOUNCEMENT) ?: false
    }

    /**
     * The listener is resolved on each click rather than stored. If the target fragment is absent
     * or is not a Listener, a tap only dismisses the sheet.
     */
    private val listener: Listener? get() = targetFragment as? Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_club_reply_menu_dialog_list_dialog, container, false)
        view.apply {

            findViewById<MaterialButton>(R.id.bt_thumbs_up).setOnClickListener {
                listener?.likeArticle(article)
                dismiss()
            }

            findViewById<MaterialButton>(R.id.bt_copy_content).setOnClickListener {
                listener?.copyArticleContent(article)
                dismiss()
            }

            findViewById<MaterialButton>(R.id.bt_whistle).setOnClickListener {
                listener?.reportArticle(article)
                dismiss()
            }

            findViewById<MaterialButton>(R.id.bt_delete).setOnClickListener {
                listener?.deleteArticle(article)
                dismiss()
            }

            // Set and cancel share one listener method, told apart by the boolean, and only the
            // article id is passed.
            findViewById<MaterialButton>(R.id.bt_set_announcement).setOnClickListener {
                listener?.setOrCancelAnnouncement(article.id, true)
                dismiss()
            }

            findViewById<MaterialButton>(R.id.bt_cancel_announcement).setOnClickListener {
                listener?.setOrCancelAnnouncement(article.id, false)
                dismiss()
            }

            findViewById<MaterialButton>(R.id.bt_delete).apply {
                visibility = if (displayDeleteButton) VISIBLE else GONE
            }

            findViewById<MaterialButton>(R.id.bt_thumbs_up).apply {
                visibility = if (displayLikeButton) VISIBLE else GONE
            }

            // The divider follows the like button, so no stray separator remains when that button
            // is hidden.
            findViewById<View>(R.id.view_divider_thumbs_up).apply {
                visibility = if (displayLikeButton) VISIBLE else GONE
            }

            // For example, displayWhistleButton true with isAnnouncement true hides the report
            // button.
            findViewById<MaterialButton>(R.id.bt_whistle).apply {
                visibility = if (displayWhistleButton && !isAnnouncement) VISIBLE else GONE
            }

            // With displaySetAnnouncementButton true, exactly one of set and cancel shows, chosen
            // by isAnnouncement. With it false, both are hidden.
            findViewById<MaterialButton>(R.id.bt_set_announcement).apply {
                visibility = if (displaySetAnnouncementButton && !isAnnouncement) VISIBLE else GONE
            }

            findViewById<MaterialButton>(R.id.bt_cancel_announcement).apply {
                visibility = if (displaySetAnnouncementButton && isAnnouncement) VISIBLE else GONE
            }
        }
        return view
    }

    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialog
    }

    companion object {

        private const val BUNDLE_KEY_ARTICLE = "BUNDLE_KEY_ARTICLE"
        private const val BUNDLE_KEY_DISPLAY_DELETE = "BUNDLE_KEY_DISPLAY_DELETE"
        private const val BUNDLE_KEY_DISPLAY_WHISTLE = "BUNDLE_KEY_DISPLAY_WHISTLE"
        private const val BUNDLE_KEY_DISPLAY_LIKE = "BUNDLE_KEY_DISPLAY_LIKE"
        private const val BUNDLE_KEY_DISPLAY_ANNOUNCEMENT = "BUNDLE_KEY_DISPLAY_ANNOUNCEMENT"
        private const val BUNDLE_KEY_IS_ANNOUNCEMENT = "BUNDLE_KEY_IS_ANNOUNCEMENT"

        /**
         * The listener is stored as the target fragment with request code 0 and is not
         * type-checked here, so a fragment that does not implement Listener turns every action
         * into a no-op. By default the like button is shown and the announcement buttons are
         * hidden.
         */
        fun newInstance(article: Article, displayDeleteButton: Boolean, listener: Fragment, displayWhistleButton: Boolean, displayLikeButton: Boolean = true, displayAnnouncementButton: Boolean = false, isAnnouncement: Boolean = false): ClubArticleMenuDialogFragment {
            return ClubArticleMenuDialogFragment().apply {
                setTargetFragment(listener, 0)
                arguments = Bundle().apply {
                    putParcelable(BUNDLE_KEY_ARTICLE, article)
                    putBoolean(BUNDLE_KEY_DISPLAY_DELETE, displayDeleteButton)
                    putBoolean(BUNDLE_KEY_DISPLAY_WHISTLE, displayWhistleButton)
                    putBoolean(BUNDLE_KEY_DISPLAY_LIKE, displayLikeButton)
                    putBoolean(BUNDLE_KEY_DISPLAY_ANNOUNCEMENT, displayAnnouncementButton)
                    putBoolean(BUNDLE_KEY_IS_ANNOUNCEMENT, isAnnouncement)
                }
            }
        }
    }

    /**
     * 文章相關選單的監聽介面
     */
    interface Listener {
        /**
         * 刪除文章
         */
        fun deleteArticle(article: Article) {

        }

        /**
         * 舉報文章
         */
        fun reportArticle(article: Article) {

        }

        /**
         * 點讚文章
         */
        fun likeArticle(article: Article) {

        }

        /**
         * 複製文章內容
         */
        fun copyArticleContent(article: Article) {

        }

        /**
         * 設置公告（true），取消設置公告（false）
         */
        fun setOrCancelAnnouncement(articleId: Int, isSet: Boolean) {

        }
    }
}
