// Stand-in for nammu's Nammu: runtime permissions asked and checked through Android's own permission API.
package pl.tajchert.nammu

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object Nammu {
    private const val REQUEST_CODE_BASE = 0x4E00

    private var context: Context? = null
    private var nextRequest = 0
    private val pending = HashMap<Int, PermissionCallback>()

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Answers at once when every permission is held; otherwise asks, and the fragment forwards the result. */
    @JvmStatic
    fun askForPermission(fragment: Fragment, permissions: Array<String>, callback: PermissionCallback) {
        val checkContext = context ?: fragment.requireContext()
        if (permissions.all { ContextCompat.checkSelfPermission(checkContext, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.permissionGranted()
            return
        }
        val requestCode = REQUEST_CODE_BASE + nextRequest
        nextRequest = (nextRequest + 1) % 0x100
        pending[requestCode] = callback
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, requestCode)
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = pending.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.permissionGranted()
        } else {
            callback.permissionRefused()
        }
    }
}
