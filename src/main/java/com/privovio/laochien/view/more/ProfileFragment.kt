/*
 * Lets the signed-in user view their profile (avatar, nickname, email and VIP expiry), rename
 * themselves, replace their avatar and log out. Profile display, loading state and avatar upload
 * come from a fragment-scoped MoreCommonViewModel, and nickname edits go through ProfileViewModel,
 * whose outcome comes back as serverResult. Avatar replacement is a chain of callbacks: the picker
 * result, an optional storage-permission request, the crop activity, a preview dialog and then the
 * upload. cropImageUri and cropImageFilePath carry state between these steps. Rx subscriptions
 * collect in disposables, which are cleared when the view is destroyed.
 */
package com.privovio.laochien.view.more

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.liqi.com.library.cmoney.client.service.UserService
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.privovio.community.di.CommunityHelper
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.laochien.R
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.GlideUtils
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.viewModel.MoreCommonViewModel
import com.privovio.loginlibrary.util.LoginHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pl.tajchert.nammu.Nammu
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class ProfileFragment : BaseFragment() {
    private lateinit var viewModel: ProfileViewModel

    private lateinit var commonViewModel: MoreCommonViewModel

    /**
     * Request code passed to the nickname dialog through setTargetFragment, so its result comes
     * back to onActivityResult under this value.
     */
    private val nicknameChangeRequestCode = 777

    /**
     * Holds the picked image only while the storage permission request (code 201) is pending, and
     * is read back in onRequestPermissionsResult.
     */
    private var cropImageUri: Uri? = null

    /**
     * Path of the temporary crop output, set in startCropImage. The same path is later shown in
     * the preview and uploaded, so both later steps depend on startCropImage having run first.
     */
    private var cropImageFilePath: String = ""

    /**
     * Cleared, not disposed, in onDestroyView, so the container can take new subscriptions when
     * onActivityCreated runs again for a new view.
     */
    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are scoped to this fragment, not to the activity.
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        commonViewModel = ViewModelProvider(this).get(MoreCommonViewModel::class.java)
        // Redraws the header on each user emission. When expireDate is null, the VIP date view
        // keeps whatever text it had before.
        commonViewModel.liveDataUser.observe(viewLifecycleOwner, Observer {
            GlideUtils.loadAvatar(
                requireContext(),
                requireView().findViewById<CircleImageView>(R.id.avatar_imageView),
                it.avatarPath
            )
            requireView().findViewById<TextView>(R.id.name_textView).text = it.nickname
            requireView().findViewById<TextView>(R.id.account_textView).text = it.email
            it.expireDate?.let { date->
                requireView().findViewById<TextView>(R.id.vip_date_textView).text =
                    SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(date)
            }
        })
        // This Rx stream is not lifecycle-aware like LiveData, so its subscription is added to
        // disposables to end with the view.
        commonViewModel.isLoading().subscribe {
            if (it) {
                startLoading()
            } else {
                stopLoading()
            }
        }.addTo(disposables)

        // Only a failed nickname edit shows anything here. On success, the new name arrives
        // through the user observer above.
        viewModel.serverResult.observe(viewLifecycleOwner, Observer {
            when (it) {
                ProfileViewModel.ServerResult.EDIT_NICKNAME_SUCCESS -> {
                }
                ProfileViewModel.ServerResult.EDIT_NICKNAME_FAIL -> {
                    Toast.makeText(context, getString(R.string.edit_nickname_fail), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })

        requireView().findViewById<LinearLayout>(R.id.exchange_linearLayout).setOnClickListener {
            showEditUserImageDialog()
        }

        requireView().findViewById<ImageView>(R.id.edit_name_imageView).setOnClickListener {
            FlurryService.logEvent("More_MyInformation_NickName")
            EditSuggestionDialog.newInstance(
                getString(R.string.enter_your_nickname)
            )
                .let {
                    // Makes the dialog's result arrive in onActivityResult with
                    // nicknameChangeRequestCode.
                    it.setTargetFragment(this, nicknameChangeRequestCode)
                    it.show(
                        parentFragmentManager,
                        "nickname"
                    )
                }
        }

        // Logs out of the user service, the login library and the community module, clears the
        // activity-scoped group data, and then resets the crash and analytics identity.
        requireView().findViewById<AppCompatButton>(R.id.log_out_button).setOnClickListener {
            UserService.instance.logout()
            LoginHelper.logOut(requireContext())
            FlurryService.logEvent("More_MyInformationVip_SignOut")
            CommunityHelper.logout()
            // Any exception from obtaining or clearing the group view model is ignored, so the
            // Crashlytics and Analytics resets below still run.
            try {
                ViewModelProvider(requireActivity()).get(CustomGroupOperationViewModel::class.java)
                    .clearData()
            } catch (e: Exception) {
            }
            FirebaseCrashlytics.getInstance().setUserId("")
            clearFirebaseUserProperty(requireContext())
        }

        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun showEditUserImageDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.hint)
            .setMessage(getString(R.string.exchange_user_image))
            .setPositiveButton(R.string.confirm) { _, _ ->
                FlurryService.logEvent("More_MyInformation_Photo")
                //開啟選擇圖片的 activity
                CropImage.getPickImageChooserIntent(
                    requireContext(),
                    getString(R.string.pick_image),
                    false,
                    false
                ).let {
                    // Request code 200 is matched in onActivityResult to start cropping the picked
                    // image.
                    startActivityForResult(it, 200)
                }
            }
            .create()
            .show()
    }

    //裁切圖片
    private fun startCropImage(imageUri: Uri) {
        //新增一張空圖
        val file = File.createTempFile(
            "crop",
            ".jpg"
        )
        // Stored before the crop starts so the crop-finished and confirm branches in
        // onActivityResult know which file to use.
        cropImageFilePath = file.absolutePath
        // Forces a square, oval-masked crop without guidelines, writes the output into the temp
        // file, and reports back to this fragment under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
            .setAspectRatio(1, 1)
            .setFixAspectRatio(true)
            .setCropShape(CropImageView.CropShape.OVAL)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .setOutputUri(Uri.fromFile(file))
            .start(requireContext(), this)
    }

    //預覽照片dialog
    private fun showCropResultDialog(filePath: String) {
        DisplayImageFragment.newInstance(filePath)
            .also {
                // The preview dialog's confirmation comes back to onActivityResult under
                // ConfirmCropImageResult, which triggers the upload.
                it.setTargetFragment(this, Constant.RequestCode.ConfirmCropImageResult)
            }
            .let {
                // If the fragment has no fragment manager, the preview is silently not shown.
                fragmentManager?.let { fm ->
                    it.show(fm, "image_dialog")
                }
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Also forwards the result to Nammu for any permission callbacks registered with it.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked because request 201 asks for a single permission.
        // If it is denied, the pending image is never cropped.
        if (requestCode == 201 && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cropImageUri?.let { startCropImage(it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branch does not check resultCode. A nickname is sent only when a data intent
        // carries a non-null "BundleKey:Data" extra.
        if (requestCode == nicknameChangeRequestCode) {
            data?.let {
                val newNickname = it.getStringExtra("BundleKey:Data")
                newNickname?.let { nickname ->
                    viewModel.editNickname(nickname)
                }

            }
        } else
        //選照片
            if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                val imageUri = CropImage.getPickImageResultUri(requireContext(), data)
                // When reading the chosen URI needs storage permission, the URI is parked and
                // cropping resumes from onRequestPermissionsResult. Otherwise cropping starts
                // immediately.
                if (CropImage.isReadExternalStoragePermissionsRequired(requireContext(), imageUri)) {
                    cropImageUri = imageUri
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        201
                    )
                } else {
                    startCropImage(imageUri)
                }
            }
                //裁完
            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
                // The crop activity has written into cropImageFilePath, so that same file is
                // previewed.
                showCropResultDialog(cropImageFilePath)
            }
                //編輯照片
            else if (requestCode == Constant.RequestCode.ConfirmCropImageResult && resultCode == Activity.RESULT_OK) {
                // Uploads the confirmed crop file. Every emitted DisplayMessage, success or
                // failure, is shown in an alert.
                commonViewModel.editUserImage(cropImageFilePath).subscribe {
                    showEditUserImageResultAlert(it)
                }.addTo(disposables)
            }
    }

    private fun showEditUserImageResultAlert(msg: MoreCommonViewModel.DisplayMessage) {
        AlertDialog.Builder(requireContext())
            .setTitle(msg.title)
            .setMessage(msg.message)
            .setPositiveButton(R.string.confirm, null)
            .show()
    }

// 清除ID
    private fun clearFirebaseUserProperty(context: Context) {
        // Clears both user-identifying analytics properties by setting them to null.
        FirebaseAnalytics.getInstance(context).setUserProperty("identifier", null)
        FirebaseAnalytics.getInstance(context).setUserProperty("identifier_vip", null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // CompositeDisposable.clear disposes current subscriptions but keeps the container
        // reusable.
        disposables.clear()
    }
}
