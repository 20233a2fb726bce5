// Stand-in for nammu's PermissionCallback: the answer to a runtime permission request.
package pl.tajchert.nammu

interface PermissionCallback {
    fun permissionGranted()
    fun permissionRefused()
}
