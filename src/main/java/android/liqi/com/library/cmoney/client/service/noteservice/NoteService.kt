/*
 * Builds one shared NoteService on first access, registers it with SharedManager, and sends note
 * queries as POST requests through a Client. getNotesByTags wraps its arguments in a
 * GetNotesByTagsRequest and returns the client's Observable of a Fuel Result holding either a
 * NoteBlog list or a FuelError.
 */
package android.liqi.com.library.cmoney.client.service.noteservice

import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.noteservice.model.NoteBlog
import android.liqi.com.library.cmoney.client.service.noteservice.request.GetNotesByTagsRequest
import android.liqi.com.library.manager.SharedManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable

class NoteService: SharedManager.SharedProtocol {

    companion object {
        val instance: NoteService
            get() {
                // The first access, and the first access after clear(), creates a new service and
                // adds it to SharedManager's list.
                this.private_instance ?: kotlin.run {
                    this.private_instance = NoteService()
                    SharedManager.instance.sharedInstances.add(this.private_instance!!)
                }

                return this.private_instance!!
            }

        private var private_instance: NoteService? = null
    }

    /**
     * Each service instance builds its own Client on first use, through the extension getter
     * below.
     */
    private val client: Client by lazy {
        this.noteServiceClient
    }

    fun getNotesByTags(
        tags: List<Long>,
        baseNoteId: Long,
        fetchSize: Int,
        guid: String,
        authToken: String): Observable<Result<ArrayList<NoteBlog>, FuelError>> = this.client.post(
            GetNotesByTagsRequest(tags, baseNoteId, fetchSize, guid, authToken)
        )

    /**
     * Only drops the cached reference, so the next instance access creates and registers a new
     * service.
     */
    override fun clear() {
        private_instance = null
    }
}

private val NoteService.noteServiceClient: Client get() = Client()
