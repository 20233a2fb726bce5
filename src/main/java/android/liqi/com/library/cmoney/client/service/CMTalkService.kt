/*
 * Provides one shared chat service that turns request objects into calls on a lazily built Client
 * and returns Rx observables, most of them passed through share(). getChatMessages runs a polling
 * loop: a BehaviorRelay holds the room, each server reply updates that room and is fed back into
 * the relay, and the loop ends once the room's isStopPolling is set. Polling and join
 * subscriptions sit in the one CompositeDisposable, which stop() clears. clear() also drops the
 * singleton, so the next getInstance builds and registers a new instance.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.model.Room
import android.liqi.com.library.cmoney.client.model.Stickers
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.BlockMemberRequest
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.cmoney.client.service.requests.DeleteChatMessageRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAllStickersRequest
import android.liqi.com.library.cmoney.client.service.requests.GetHistoryMessageRequest
import android.liqi.com.library.cmoney.client.service.requests.GetNewMessagesRequest
import android.liqi.com.library.cmoney.client.service.requests.GetRoomBeginningMessagesRequest
import android.liqi.com.library.cmoney.client.service.requests.JoinRoomRequest
import android.liqi.com.library.cmoney.client.service.requests.PostMessageRequest
import android.liqi.com.library.cmoney.client.service.requests.PostMessageType
import android.liqi.com.library.manager.SharedManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class CMTalkService private constructor() : SharedManager.SharedProtocol {
    /**
     * Called through SharedManager; after this, getInstance creates a fresh service instead of
     * returning this one.
     */
    override fun clear() {
        stop()
        private_instance = null
    }

    companion object {
        fun getInstance() : CMTalkService {
            if (private_instance == null) {
                private_instance = CMTalkService()
                // Registering here lets SharedManager reach this instance and call clear() on it
                // later.
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }

            return private_instance!!
        }

        private var private_instance : CMTalkService? = null
     }

    val disposable = CompositeDisposable()
    /**
     * The client is built on first access of client, not when the service is constructed.
     */
    private val clientLazy: Lazy<Client> = lazy { createClient() }
    internal val client: Client
        get() = clientLazy.value

    internal var appChatRoom: Room? = null
    /**
     * When APIClientManager has no chatRoomID, appChatRoom stays null and getChatMessages always
     * starts from an empty Room.
     */
    init {
        APIClientManager.sharedManager.chatRoomID?.let {
            appChatRoom = Room(it)
        }
    }

    fun stop() {
        disposable.clear()
    }

    fun joinRoom(roomID: Int, guid: String): Observable<Result<Boolean, FuelError>> {
        val request = JoinRoomRequest(roomID, guid)
        val response = client.post(request)
        return response.share()
    }

    fun getChatMessages(
            roomID: Int,
            guid: String)
            : Observable<Room> {
        // The cached room is reused only when the ids match; for example, with appChatRoom for
        // room 5 and a request for room 7, polling starts from a new Room(7) with no messages.
        val room: Room = appChatRoom?.let {
            if (roomID == it.roomID) {
                it
            } else {
                Room(roomID)
            }
        } ?: Room(roomID)

        return Observable.create<Room> { subscriber ->
            val roomDisposable = CompositeDisposable()
            // This poll's disposables are nested in the shared disposable, so stop() ends every
            // poll, while cancelling one subscription removes and disposes only its own group.
            disposable.add(roomDisposable)
            subscriber.setCancellable { disposable.remove(roomDisposable) }
            // Cached messages are emitted at once, before any request is made.
            if (room.messages.isNotEmpty()) {
                subscriber.onNext(room)
            }

            var isStatusCodeChanged = false
            var thisRoom = room
            val relay = BehaviorRelay.createDefault(room)
            relay.subscribe().addTo(roomDisposable)
            // Each result is fed back into the relay, so polling repeats until the room asks to stop.
            relay.flatMap {
                // A statusCode of 0 means the room has not been loaded, so the beginning messages
                // are fetched first; if the loaded room is not joined, a join request is sent.
                if (it.statusCode == 0) {
                    val request = GetRoomBeginningMessagesRequest(roomID, guid)
                    client.post(request).share().map {
                        when(it) {
                            is Result.Success -> {
                                thisRoom = it.value
                                if (!it.value.isJoin) {
                                    joinRoom(roomID, guid).subscribe().addTo(disposable)
                                }
                                // This forces the first loaded room to be emitted, whatever its
                                // status code.
                                isStatusCodeChanged = true
                            }
                            is Result.Failure -> {
                                // A failed first load marks the room to stop, so the stream
                                // completes without retrying.
                                room.isStopPolling = true
                                thisRoom = room
                            }
                        }

                        thisRoom
                    }
                } else {
                    // Later rounds send the room id together with the relay room's current
                    // statusCode.
                    val request = GetNewMessagesRequest(listOf(roomID), listOf(relay.value!!.statusCode), guid)
                    client.post(request).map {
                        val rm = relay.value!!
                        when(it) {
                            is Result.Success -> {
                                rm.isStopPolling = it.value.isStopPolling
                                it.value.rooms.firstOrNull { it.id == roomID }?.let {
                                    // For example, a statusCode going from 12 to 15 is emitted,
                                    // while 12 to 12 still merges unread messages but emits
                                    // nothing.
                                    isStatusCodeChanged = rm.statusCode != it.statusCode
                                    rm.statusCode = it.statusCode
                                    rm.onlineMemberCount = it.onlineMemberCount
                                    rm.addUnReadMessages(it.unreadMessages)
                                }
                            }
                            is Result.Failure -> {
                                // Only an auth failure stops polling; other failures return the
                                // room unchanged and the next request is sent at once.
                                if (it.error.exception is CMAuthFailException) {
                                    rm.isStopPolling = true
                                }
                            }
                        }

                        rm
                    }
                }
            }.subscribe {
                // The flag is reset after each emission, so unchanged rounds reach subscribers
                // silently.
                if (isStatusCodeChanged) {
                    subscriber.onNext(it)
                    isStatusCodeChanged = false
                }

                // Feeding the room back into the relay is what starts the next request.
                if (it.isStopPolling) {
                    subscriber.onComplete()
                } else {
                    relay.accept(it)
                }
            }.addTo(roomDisposable)
        }.share()
    }

    fun postMessage(roomID: Int, messageType: PostMessageType, guid: String): Observable<Result<Boolean, FuelError>> {
        val request = PostMessageRequest(roomID, messageType, guid)
        // A request that builds a multipart body is sent as an upload; otherwise it is a plain
        // post.
        return if (request.multipartBody() != null) {
            client.upload(request).share()
        } else {
            client.post(request).share()
        }
    }

    fun getHistoryMessage(roomID: Int, firstMessageID: Long, guid: String): Observable<Result<ArrayList<MessageInfo>, FuelError>> {
        val request = GetHistoryMessageRequest(roomID, firstMessageID, guid)
        return client.post(request)
                .doOnNext { it.success { messages -> appChatRoom?.let {
                                                                    if (roomID == it.roomID) { it.addHistoryMessages(messages) } } } }
                .share()
    }

    fun getAllStickers(): Observable<Result<ArrayList<Stickers>, FuelError>> {
        val request = GetAllStickersRequest()
        return client.post(request).share()
    }

    fun deleteMessage(roomID: Int, messageIds: List<Long>): Observable<Result<ResponseCodeData, FuelError>> {
        val request = DeleteChatMessageRequest(roomID, messageIds)
        // Unlike most calls here, this result and the one below are returned without share();
        // blockMembers uses a GET.
        return client.post(request)
    }

    fun blockMembers(roomID: Int, members: List<String>): Observable<Result<Boolean, FuelError>> {
        val request = BlockMemberRequest(roomID, members)
        return client.get(request)
    }
}
