/*
 * A full-screen dialog that shows one announcement image, loaded with Glide from
 * ImageAnnouncementHelper.imgUrl, with two labelled buttons. newInstance stores the labels and
 * callbacks in fields, and onActivityCreated binds them to the views that onCreateView inflated.
 * The confirm button and a tap on the image both run the confirm callback, and the cancel button
 * runs the dismiss callback. Each of these then closes the dialog.
 */
package com.privovio.laochien.view.announcement

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.privovio.laochien.R
import com.makeramen.roundedimageview.RoundedImageView

class ImageAnnouncementFragment : DialogFragment() {

    /**
     * These are set only through newInstance. When one is null, its clicks just close the dialog.
     */
    private var confirmCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null
    private var leftButtonName = ""
    private var rightButtonName = ""

    companion object {
        @JvmStatic
        fun newInstance(
            leftButtonName: String,
            rightButtonName: String,
            confirmCallback: (() -> Unit)?,
            dismissCallback: (() -> Unit)?
        ): ImageAnnouncementFragment {
            val fragment = ImageAnnouncementFragment()
            fragment.confirmCallback = confirmCallback
            // The caller's dismissCallback is kept as cancelCallback, so it runs only from the
            // cancel button.
            fragment.cancelCallback = dismissCallback
            fragment.leftButtonName = leftButtonName
            fragment.rightButtonName = rightButtonName
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the full-screen theme
        // applies to it.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This clears the window's default dialog background, so the layout's own drawing is all
        // that shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_image_announcement, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The image URL is read from ImageAnnouncementHelper when the view is bound, not passed to
        // newInstance.
        Glide.with(requireContext())
            .load(ImageAnnouncementHelper.imgUrl)
            .into(requireView().findViewById<RoundedImageView>(R.id.iv_announcement))
        // The right label goes on confirm and the left label on cancel.
        requireView().findViewById<Button>(R.id.btn_confirm).text = rightButtonName
        requireView().findViewById<Button>(R.id.btn_cancel).text = leftButtonName

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            cancelCallback?.invoke()
            // The callback runs first, then the dialog is dismissed in a way that does not throw
            // if state has already been saved.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            confirmCallback?.invoke()
            dismissAllowingStateLoss()
        }
        // Tapping the image counts as confirming.
        requireView().findViewById<RoundedImageView>(R.id.iv_announcement).setOnClickListener {
            confirmCallback?.invoke()
            dismissAllowingStateLoss()
        }
    }
}
