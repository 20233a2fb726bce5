// Stand-in for Firebase's FirebaseDynamicLinks: short links need Google's servers, so only long links are read, from their "link" parameter.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseDynamicLinks private constructor() {

    /** Completes with null when the uri is not a long dynamic link. */
    fun getDynamicLink(dynamicLinkUri: Uri): Task<PendingDynamicLinkData?> = completed(resolve(dynamicLinkUri))

    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> = completed(intent?.data?.let { resolve(it) })

    private fun completed(data: PendingDynamicLinkData?) =
        TaskCompletionSource<PendingDynamicLinkData?>().apply { setResult(data) }.task

    private fun resolve(uri: Uri): PendingDynamicLinkData? {
        val host = uri.host ?: return null
        if (!host.endsWith(".page.link") && !host.endsWith(".app.goo.gl")) return null
        val link = (if (uri.isHierarchical) uri.getQueryParameter("link") else null) ?: return null
        return PendingDynamicLinkData(Uri.parse(link))
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance() = instance
    }
}
