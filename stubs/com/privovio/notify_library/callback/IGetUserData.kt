// Stand-in for the maker's absent notify_library: the member data the push service reports with.
package com.privovio.notify_library.callback

interface IGetUserData {

    fun getAppId(): Int

    fun getGuid(): String

    fun getAuthToken(): String

    fun getServerUrl(): String
}
