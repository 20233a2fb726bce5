// Stand-in for Firebase's FirebaseInstanceId: tokens come from Google's servers, which are not here, so every request fails as offline.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
