// Stand-in for Firebase's PendingDynamicLinkData: the deep link a dynamic link carries.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData internal constructor(val link: Uri?)
