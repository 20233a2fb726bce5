/*
 * Holds the note service's shared settings: a request implementing DataInterface gets the
 * NotesService base path and JSON headers, then appends one Path value.
 */
package android.liqi.com.library.cmoney.client.service.noteservice.request

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class NoteRequest {
    companion object {
        /**
         * Read once, when the companion is first used, so the manager must already hold its app ID
         * by then.
         */
        val appId: Int = APIClientManager.sharedManager.appID
    }

    /**
     * The note service takes a JSON body on the same host as the other services.
     */
    interface DataInterface<T : Any> : BasicClient.DataInterface<T> {
        /**
         * A getter, so a changed baseUrl takes effect on the next request.
         */
        override val basePath: String?
            get() = "${APIClientManager.sharedManager.baseUrl}/NotesService"
        override val baseHeaders: Map<String, String>?
            get() = mapOf("Content-Type" to "application/json", "Accept" to "application/json")
        /**
         * Null means no headers beyond the JSON ones in baseHeaders.
         */
        override val headers: Map<String, String>?
            get() = null
    }

    enum class Path(val value: String) {
        GetNotesByTags("/Notes/GetNotesByTags")
    }
}
