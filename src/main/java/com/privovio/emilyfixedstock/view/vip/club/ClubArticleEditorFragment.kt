/*
 * Runs a screen for writing a club article made of text, at most one picture and a set of stock
 * tags, then posting it to the community whose id is stored in the arguments. Once the activity
 * exists, it builds the view model for that community. bindData then subscribes the views to the
 * view model's streams for tag chips, picture preview, post-button state, loading overlay, post
 * result and toasts. setListener then sends clicks, typed text and the chosen picture back to the
 * view model. Every Rx subscription goes into one CompositeDisposable, which is cleared when the
 * view is destroyed.
 */
package com.privovio.emilyfixedstock.view.vip.club

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.liqi.com.library.extension.isNotNullOrEmpty
import android.liqi.com.library.utility.BitmapUtils
import android.liqi.com.library.utility.getCompressedUploadSizeImage
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.privovio.laochien.R
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.club.ClubArticleEditorViewModel
import com.privovio.laochien.view.club.ClubSearchTagFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback
import java.util.concurrent.TimeUnit

class ClubArticleEditorFragment : BaseFragment() {
    companion object {
        /**
         * Stores the community id in the arguments. The lazy communityId reads it with
         * requireArguments, so a fragment built without this factory throws on first access;
         * arguments that lack the key give 0.
         */
        fun newInstance(communityId: Long): ClubArticleEditorFragment {
            return ClubArticleEditorFragment().apply {
                arguments = Bundle().apply {
                    putLong(COMMUNITY_ID_KEY, communityId)
                }
            }
        }

        private const val COMMUNITY_ID_KEY = "communityIdKey"
        /**
         * Request code that onActivityResult uses to tell the gallery result apart from other
         * results.
         */
        private const val PICK_IMAGE = 202
    }

    private lateinit var viewModel: ClubArticleEditorViewModel
    /**
     * Set by the caller and run only when a post reports success, before the fragment pops itself;
     * if it is null, nothing extra runs.
     */
    var postSuccessAction: (() -> Unit)? = null

    /**
     * Lazy, so the arguments are first read in onActivityCreated, when the view model factory
     * needs the id.
     */
    private val communityId by lazy {
        requireArguments().getLong(COMMUNITY_ID_KEY)
    }

    /**
     * Cleared rather than disposed in onDestroyView, so the container stays usable if the view is
     * created again and bindData subscribes anew.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_club_article_editor, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider scoped to this fragment returns the existing instance for this owner
        // if there is one. The factory only matters the first time.
        viewModel = ViewModelProvider(this, ClubArticleEditorViewModel.Factory(communityId)).get(ClubArticleEditorViewModel::class.java)
        // Both calls use the lateinit viewModel, so they must follow its assignment above or they
        // throw UninitializedPropertyAccessException.
        bindData()
        setListener()
    }

    private fun bindData() {
        // Each emission carries the full tag list, and the chip group is emptied and rebuilt from
        // it. For example, removing one of three tags shows two chips. A chip's close icon hands
        // its tag back to removeTag; the as? cast yields null if the tag is not a
        // SearchResultItem.
        viewModel.relayStockTags
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe { searchItemList ->
                System.out.println()
                requireView().findViewById<ChipGroup>(R.id.chipGroup_stockTag).removeAllViews()
                searchItemList.forEach { searchItem ->
                    val chip = Chip(context).apply {
                        text = searchItem.targetName
                        tag = searchItem
                        closeIconTint = ColorStateList.valueOf(Color.WHITE)
                        setOnCloseIconClickListener {
                            viewModel.removeTag(this.tag as? SearchResultItem)
                        }
                        chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(),R.color.yellow_ffd98a))
                        isCloseIconVisible = true
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_242222))
                    }
                    requireView().findViewById<ChipGroup>(R.id.chipGroup_stockTag).addView(chip)
                }
            }
            .addTo(disposables)

        // Empty URLs are filtered out, so this subscription only ever shows and loads the preview
        // and never hides it. Glide shows the placeholder until the image arrives.
        viewModel.subjectChartUrl
            .filter { url -> url.isNotEmpty() }
            .subscribe {url ->
                requireView().findViewById<Group>(R.id.group_image).visibility = View.VISIBLE
                Glide.with(this)
                    .load(url)
                    .fitCenter()
                    .placeholder(R.drawable.ic_preview)
                    .into(requireView().findViewById<ImageView>(R.id.imageView_selected))
            }
            .addTo(disposables)

        viewModel.relayIsPostEnable
            .subscribe { enable ->
                requireView().findViewById<Button>(R.id.btn_post).isEnabled = enable
            }
            .addTo(disposables)

        // Every change of loading state hides the keyboard before the overlay is shown or hidden.
        viewModel.relayIsLoading
            .subscribe { isLoading ->
                hideSoftInput()
                requireView().findViewById<Group>(R.id.loadingView).visibility = if (isLoading) View.VISIBLE else View.GONE
            }
            .addTo(disposables)

        // Only true closes the screen, in this order: caller's action, hide keyboard, pop. False
        // is ignored. The error handler logs instead of leaving the error unhandled.
        viewModel.subjectDoesPostSuccessfully
            .subscribe({ postSuccess ->
                if (postSuccess) {
                    postSuccessAction?.invoke()
                    hideSoftInput()
                    pop()
                }
            }) {
                Log.d(TAG, it.localizedMessage)
            }
            .addTo(disposables)

        // Observed with viewLifecycleOwner, so the observer is removed together with the view.
        viewModel.toastMsg.observe(this.viewLifecycleOwner, Observer {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        })

    }

    private fun setListener() {

        requireView().findViewById<Button>(R.id.btn_picture).setOnClickListener {
            // Only one picture may be attached to an article
            if (viewModel.localPicturePath != null || viewModel.subjectChartUrl.value.isNotNullOrEmpty()) {
                Toast.makeText(context, "限制上傳一張圖片喔！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Local function shared by the permission branch and the pre-Marshmallow branch.
            fun openGallery() {
                val galleryIntent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(galleryIntent, PICK_IMAGE)
            }
            // From API 23, storage permission is requested at runtime first, and the gallery opens
            // only from permissionGranted. Older versions open it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Nammu.askForPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object: PermissionCallback {
                    override fun permissionGranted() {
                        openGallery()
                    }
                    override fun permissionRefused() {

                    }
                })
            } else {
                openGallery()
            }
        }

        // Hides the preview group here because the subjectChartUrl subscription never sets it back
        // to GONE.
        requireView().findViewById<ImageButton>(R.id.imgBtn_close).setOnClickListener {
            viewModel.clearImage()
            requireView().findViewById<Group>(R.id.group_image).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<Button>(R.id.btn_stockTag).setOnClickListener {
            startWithoutTabs(ClubSearchTagFragment.newInstance())
        }

        // afterTextChanged passes the whole current text on every edit, not just the change.
        requireView().findViewById<EditText>(R.id.editText_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.input(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // throttleFirst lets through only the first click in each one-second window. For example,
        // taps at 0.0 s, 0.4 s and 1.2 s post twice, at 0.0 s and 1.2 s, because the 0.4 s tap
        // falls inside the first window.
        RxView.clicks(requireView().findViewById(R.id.btn_post))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .subscribe {
                FlurryService.logEvent("Club_Post")
                viewModel.createArticle()
            }.addTo(disposables)
    }

    /**
     * While the screen is visible, the window resizes above the keyboard. onSupportInvisible
     * restores pan mode and hides the keyboard.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        activity?.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }


    override fun onSupportInvisible() {
        super.onSupportInvisible()
        activity?.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        hideSoftInput()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful gallery pick is handled; a cancelled pick or another request code is
        // ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    val uri = data.data
                    // Queries the MediaStore DATA column to turn the returned content URI into a
                    // file path. A null URI, an empty cursor or a missing column throws inside the
                    // try, and the catch shows a toast instead.
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor = requireActivity().contentResolver.query(uri!!, filePathColumn, null, null, null)
                    cursor?.use {
                        cursor!!.moveToFirst()

                        val columnIndex = cursor!!.getColumnIndex(filePathColumn[0])
                        val path = cursor!!.getString(columnIndex)
                        // The compressed bitmap is only the on-screen preview. The path is passed
                        // to selectPicture, and the picture button's localPicturePath check then
                        // blocks a second pick.
                        val bitmap = BitmapUtils.getCompressedUploadSizeImage(path, ImageView.ScaleType.CENTER)

                        requireView().findViewById<ImageView>(R.id.imageView_selected).setImageBitmap(bitmap)
                        requireView().findViewById<Group>(R.id.group_image).visibility = View.VISIBLE

                        viewModel.selectPicture(path)
                        cursor!!.close()

                    }
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "取得圖片失敗", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // While a post is loading, the back press is consumed by returning true, so the screen
        // cannot be left mid-post.
        if (viewModel.relayIsLoading.value!!) {
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every subscription made in bindData and setListener, so no callback reaches a
        // destroyed view through requireView.
        disposables.clear()
    }
}
