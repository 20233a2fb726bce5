/*
 * Shows one photo from a URL full-screen in a transparent dialog, where the user can zoom it, save
 * it as a JPEG on external storage, or close it. newInstance stores the URL in the arguments.
 * onCreateView reads it back to load the photo and wires both buttons. onStart then stretches the
 * dialog window to fill the screen. Both button click streams are throttled and held in one
 * CompositeDisposable.
 */
package com.privovio.laochien.view.forum

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.privovio.laochien.R
import com.privovio.laochien.extension.toRxClick
import com.privovio.laochien.utils.GlideUtils
import com.github.chrisbanes.photoview.PhotoView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

class ImageZoomFragment : DialogFragment() {

    /**
     * Holds the save and close click subscriptions added in setListener.
     */
    private val disposable = CompositeDisposable()

    companion object {

        fun newInstance(url: String): ImageZoomFragment {
            val fragment = ImageZoomFragment()
            val args = Bundle()
            // The key must match the one read back in setView.
            args.putString("BundleKey:Url", url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is built to take effect, so it belongs here rather than in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullTransparentDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_zoom_image, container, false)
        setView(view)
        setListener(view)
        return view
    }

    private fun setView(view: View) {
        arguments?.let {
            val url = it.getString("BundleKey:Url")
            // Without a URL the PhotoView stays empty, and a later save ends in the failure toast
            // via the cast below.
            if (url != null) {
                GlideUtils.loadPhoto(view.context, view.findViewById<PhotoView>(R.id.photo_view), url)
            }
        }
    }

    private fun setListener(view: View) {

        // throttleFirst lets the first tap through and drops taps in the next second, so a double
        // tap does not write two files.
        view.findViewById<Button>(R.id.button_save).toRxClick()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {

                fun storeImage() {
                    try {
                        val photoView = view.findViewById<PhotoView>(R.id.photo_view)!!
                        // A null drawable or one that is not a BitmapDrawable makes this cast
                        // throw, which lands in the catch block.
                        val bitmap = (photoView.drawable as BitmapDrawable).bitmap
                        val root = Environment.getExternalStorageDirectory()
                        val fileDir = File("${root.absolutePath}/LaoChien")
                        fileDir.mkdirs()// 建立資料夾

                        // Because taps are at least a second apart, millisecond timestamps give
                        // each save a new name.
                        val fileName = String.format("%d.jpg", System.currentTimeMillis())
                        val outFile = File(fileDir, fileName)
                        // use closes the stream even if compress or flush throws.
                        FileOutputStream(outFile).use { outStream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)// 儲存到資料夾
                            outStream.flush()
                        }
                        Toast.makeText(view.context, view.context.getString(R.string.save_success), Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(view.context, view.context.getString(R.string.save_fail), Toast.LENGTH_SHORT).show()
                    }
                }

                // From API 23 on, the write permission is asked for at runtime. A refusal does
                // nothing and shows no toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Nammu.askForPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback {

                        override fun permissionGranted() {
                            storeImage()
                        }

                        override fun permissionRefused() {

                        }
                    })
                } else {
                    storeImage() // Android 6.0 以下直接下一步
                }
            }.addTo(disposable)

        view.findViewById<ImageButton>(R.id.imgBtn_close).toRxClick()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {

                // Avoids the exception a plain dismiss throws after state has been saved.
                this.dismissAllowingStateLoss()
            }.addTo(disposable)
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart because the dialog window exists by then.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
