/*
 * Builds the "More" screen: static buttons open web pages, the tutorial, sharing, store rating and
 * logout, while observers fill in the user's profile, plan and version from MoreCommonViewModel.
 * Avatar editing runs as a chain of activity results: the image chooser, then an optional
 * storage-permission request, then the crop screen, then a confirm dialog, then the upload.
 * cropImageUri and cropImageFilePath carry that chain's state between callbacks, and every Rx
 * subscription goes into disposable until the view is destroyed. onCreateView wires the click
 * listeners first, and onActivityCreated then creates the view model and binds it to the view.
 */
package com.privovio.laochien.view.more

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.CommonUtils
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.privovio.community.di.CommunityHelper
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.extension.openUrlInBrowser
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.DialogHelper
import com.privovio.laochien.utils.GlideUtils
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.TutorialActivity
import com.privovio.laochien.viewModel.MoreCommonViewModel
import com.privovio.loginlibrary.util.LoginHelper
import com.privovio.laochien.utils.billing.IAPHelper
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.io.File

class MoreCommonFragment : BaseFragment() {
    companion object {
        fun newInstance(): MoreCommonFragment {
            return MoreCommonFragment()
        }
    }

    /**
     * Assigned in onActivityCreated, so any use before that callback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MoreCommonViewModel

    /**
     * Holds the picked image only while the READ_EXTERNAL_STORAGE request (code 201) is pending,
     * so onRequestPermissionsResult can resume cropping with it.
     */
    private var cropImageUri: Uri? = null

    /**
     * Path of the temp file the crop screen writes to; set in startCropImage and read again when
     * both the crop result and the confirm-dialog result arrive, so it stays empty until a crop
     * has started.
     */
    private var cropImageFilePath: String = ""

    /**
     * Collects Rx subscriptions that are not tied to a lifecycle owner, so onDestroyView can end
     * them in one call.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_more_common, container, false)

        // None of these listeners touch viewModel, so they can be wired before onActivityCreated
        // assigns it.
        setListeners(view)

        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built directly rather than through ViewModelProvider, so it is not kept in a
        // ViewModelStore and each call to onActivityCreated gets a fresh instance.
        viewModel = MoreCommonViewModel(requireActivity().application)

        // Must run after onCreateView, because the LiveData observers need viewLifecycleOwner and
        // the view.
        bindData()
    }


    private fun setListeners(view: View) {
        view.findViewById<MaterialButton>(R.id.btn_fb).setOnClickListener {
            openUrlInBrowser("https://www.facebook.com/groups/000000000000000/")
            FlurryService.logEvent("More_LaochienFBClub")
        }

        view.findViewById<MaterialButton>(R.id.btn_guide).setOnClickListener {
            startActivity(Intent(context, TutorialActivity::class.java))
            FlurryService.logEvent("More_NewUserGuide")
        }

        // Logout clears the user session, login, community and custom-group state, and the
        // analytics identity, in that order; the UI is not changed here.
        view.findViewById<TextView>(R.id.btn_log_out).setOnClickListener {
            UserService.getInstance().logout()
            LoginHelper.logOut(requireContext())
            FlurryService.logEvent("More_MyInformation_SignOut")
            CommunityHelper.logout()
            // The activity-scoped provider returns the shared CustomGroupOperationViewModel,
            // creating it if absent; any exception is swallowed so the Crashlytics and Analytics
            // resets below still run.
            try {
                ViewModelProvider(requireActivity()).get(CustomGroupOperationViewModel::class.java).clearData()
            } catch (e: Exception) {

            }
            // An empty id removes the signed-out user's identifier from later crash reports.
            FirebaseCrashlytics.getInstance().setUserId("")
            clearFirebaseUserProperty(requireContext())
        }

        view.findViewById<MaterialButton>(R.id.btn_share).setOnClickListener {
            CommonUtils.shareTextByAndroid(
                requireActivity(),
                "https://play.google.com/store/apps/details?id=com.privovio.laochien&hl=zh_TW"
            )
            FlurryService.logEvent("More_ShareWithFriend")
        }

        view.findViewById<MaterialButton>(R.id.btn_rate_us).setOnClickListener {
            CommonUtils.goTWGooglePlay(
                requireContext(),
                "com.privovio.laochien"
            )
            FlurryService.logEvent("More_AppScore")
        }

        view.findViewById<MaterialButton>(R.id.btn_custom_service).setOnClickListener {
            // The link is parsed as an intent URI and handed to whichever app resolves it.
            startActivity(
                Intent.parseUri(
                    "https://lin.ee/example",
                    Intent.URI_INTENT_SCHEME
                )
            )
            FlurryService.logEvent("More_CustomerService")
        }

        view.findViewById<MaterialButton>(R.id.btn_cmoney_forum).setOnClickListener {
            CommonUtils.goWebSite(
                requireContext(),
                "https://play.google.com/store/apps/details?id=com.privovio.forum&hl=zh_TW"
            )
            FlurryService.logEvent("More_StockStudentClub")
        }

        view.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            CommonUtils.goWebSite(
                requireContext(),
                "https://www.company.example/member/privacy.aspx"
            )
        }

        view.findViewById<TextView>(R.id.tv_service_policy).setOnClickListener {
            CommonUtils.goWebSite(
                requireContext(),
                "https://www.company.example/member/tos.aspx"
            )
        }

        view.findViewById<TextView>(R.id.tv_copyright_policy).setOnClickListener {
            CommonUtils.goWebSite(
                requireContext(),
                "https://www.company.example/member/cr.aspx"
            )
        }

        view.findViewById<ImageView>(R.id.imgv_logo).setOnClickListener {
            CommonUtils.goWebSite(
                requireContext(),
                "https://www.company.example/"
            )
        }

        view.findViewById<MaterialButton>(R.id.btn_video).setOnClickListener {
            CommonUtils.goWebSite(
                requireContext(),
                "https://www.youtube.com/playlist?list=PLexample"
            )
            FlurryService.logEvent("More_Videos")
        }
    }

    private fun bindData() {
        // This is an Rx stream, not LiveData, so it ignores the view lifecycle and stops only when
        // disposable is cleared.
        viewModel.isLoading.subscribe {
            if (it) startLoading() else stopLoading()
        }.addTo(disposable)

        // Scoped to viewLifecycleOwner, so updates stop once the view is destroyed; a null user
        // leaves the previous values on screen.
        viewModel.liveDataUser.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                GlideUtils.loadAvatar(
                    requireContext(),
                    requireView().findViewById(R.id.imgv_avatar),
                    it.avatarPath
                )
                requireView().findViewById<TextView>(R.id.tv_account).text =
                    String.format(
                        getString(R.string.format_column_name_account),
                        it.email
                    )
                requireView().findViewById<TextView>(R.id.tv_nickName).text =
                    String.format(
                        getString(R.string.format_column_name_nick),
                        it.nickname
                    )
                // The observer can fire again after the plan changes, so each branch resets the
                // icon, the text and the click listener together. A pro user gets the pro star and
                // no click action; anyone else gets the plain star and a tap that opens the
                // subscription page.
                if (it.authState.isPro()) {
                    requireView().findViewById<MaterialButton>(R.id.btn_update).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.ic_star_pro,
                        0,
                        0
                    )
                    requireView().findViewById<MaterialButton>(R.id.btn_update).text = getString(R.string.auth_description_paid)
                    requireView().findViewById<MaterialButton>(R.id.btn_update).setOnClickListener(null)

                } else {
                    requireView().findViewById<MaterialButton>(R.id.btn_update).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.icon_star,
                        0,
                        0
                    )
                    requireView().findViewById<MaterialButton>(R.id.btn_update).text = getString(R.string.auth_description)
                    requireView().findViewById<MaterialButton>(R.id.btn_update).setOnClickListener {
                        IAPHelper.showSubscriptionPage()
                        FlurryService.logEvent("More_UpgradeVip")
                    }
                }
            }
        })

        // Null texts are skipped here and in the two observers below, so the view keeps whatever
        // it showed last.
        viewModel.liveDataAuthText.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tv_authority).text = it
            }
        })

        viewModel.liveDataExpireText.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tv_expire_date).text = it
            }
        })

        viewModel.liveDataVersionText.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tv_version).text = it
            }
        })

        // Observe send suggestion result
        viewModel.subjectSendSuggestionResult.subscribe {
            // Success shows a toast and Fail shows a non-cancelable dialog; any other ApiResult
            // type is ignored.
            if (it is ApiResult.Success) {
                CommonUtils.toast(
                    requireContext(),
                    getString(R.string.suggestion_send_success)
                )
            } else if (it is ApiResult.Fail) {
                DialogHelper.showOneButton(
                    requireContext(),
                    null,
                    getString(R.string.suggestion_send_fail),
                    cancelable = false
                )
            }
        }.addTo(disposable)
    }

    /**
     * Setting a user property to null removes it in Firebase Analytics, so later events carry
     * neither identifier after logout.
     */
    private fun clearFirebaseUserProperty(context: Context) {
        FirebaseAnalytics.getInstance(context).setUserProperty(
            "identifier",
            null
        )
        FirebaseAnalytics.getInstance(context).setUserProperty(
            "identifier_vip",
            null
        )
    }

    // Edit user image dialog
    private fun showEditUserImageDialog() {
        // Confirming opens the image chooser under request code 200, which onActivityResult routes
        // to the pick-image branch.
        DialogHelper.showConfirmCancelButton(
            requireContext(),
            null,
            getString(R.string.exchange_user_image),
            cancelable = true,
            listener = DialogInterface.OnClickListener { _, _ ->
                val chooserIntent = CropImage.getPickImageChooserIntent(requireContext(),
                    getString(R.string.choose_image), false, false
                )
                startActivityForResult(
                    chooserIntent,
                    200
                )
            }
        )
    }

    private fun startCropImage(imageUri: Uri) {
        // The output file is created and its path stored before launching, because the crop result
        // handler reads the path from this field rather than from the returned intent.
        val file = File.createTempFile("crop", ".jpg")
        cropImageFilePath = file.absolutePath
        // The crop is locked to a 1:1 square with an oval overlay and no guidelines, and it is
        // written to the temp file. Starting with this fragment sends the result to this
        // fragment's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
            .setAspectRatio(1, 1)
            .setFixAspectRatio(true)
            .setCropShape(CropImageView.CropShape.OVAL)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .setOutputUri(Uri.fromFile(file))
            .start(requireContext(), this)
    }

    private fun showCropResultDialog(filePath: String) {
        val dialog = DisplayImageFragment.newInstance(filePath)
        // The target fragment lets the preview dialog report confirm or cancel back through
        // onActivityResult with ConfirmCropImageResult.
        dialog.setTargetFragment(this, Constant.RequestCode.ConfirmCropImageResult)
        // With no fragment manager, for example when the fragment is detached, the preview is
        // silently not shown.
        fragmentManager?.let { dialog.show(it, "image_dialog") }
    }

    /**
     * Shows the title and message from the upload result; the confirm button only dismisses the
     * alert.
     */
    private fun showEditUserImageResultAlert(msg: MoreCommonViewModel.DisplayMessage) {
        AlertDialog.Builder(requireContext())
            .setTitle(msg.title)
            .setMessage(msg.message)
            .setPositiveButton(R.string.confirm, null)
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are tested top to bottom, and each requires RESULT_OK, so cancelled results
        // fall through without action.
        when {
            // Suggestion return data
            requestCode == Constant.RequestCode.EditSuggestion && resultCode == Activity.RESULT_OK -> {
                // A missing extra under "BundleKey:Data" sends nothing.
                data?.getStringExtra("BundleKey:Data")?.let { suggestionContent ->
                    viewModel.sendSuggestion(suggestionContent)
                }
            }

            // Pick image from image chooser
            requestCode == 200 && resultCode == Activity.RESULT_OK -> {
                // CropImage resolves the picked image URI from the chooser's returned intent.
                val imageUri = CropImage.getPickImageResultUri(requireContext(), data)
                // When reading the URI needs storage permission, the URI is parked in cropImageUri
                // and cropping resumes only after the request-code 201 grant.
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

            // Receive after crop image
            requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK ->
                showCropResultDialog(cropImageFilePath)

            // Receive from display cropped image dialog
            requestCode == Constant.RequestCode.ConfirmCropImageResult && resultCode == Activity.RESULT_OK ->
                viewModel.editUserImage(cropImageFilePath)
                    .subscribe(
                        { showEditUserImageResultAlert(it) },
                        { FirebaseCrashlytics.getInstance().recordException(it) }
                    )
                    .addTo(disposable)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty if the request was interrupted; only index 0 is checked
        // because one permission was requested, and a denial leaves cropImageUri unused.
        if (requestCode == 201 && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            cropImageUri?.let { startCropImage(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the current subscriptions but leaves the container usable, so bindData
        // can add to it again when a new view is created.
        disposable.clear()
    }
}
