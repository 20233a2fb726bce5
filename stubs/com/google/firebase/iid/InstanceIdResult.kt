// Stand-in for Firebase's InstanceIdResult: the id and push token of this installation.
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String
}
