/*
 * Note endpoint names on the IIS host: the Notes handler path and its getnotesbytags action.
 */
package android.liqi.com.library.cmoney.client.service.requests

class NotesRequest {

    interface DataInterface<T : Any> : IISRequest.DataInterface<T>

    enum class Path(val value: String) {
        CHIP_K_API("/MobileService/ashx/Notes/Notes.ashx")
    }

    enum class Action(val value: String) {
        GET_NOTES_BY_TAGS("getnotesbytags")
    }
}
