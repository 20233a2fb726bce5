/*
 * Singleton that turns live-room and playlist queries into request objects and hands each one to a
 * lazily built Client through post, returning whatever post returns.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.GetLiveRoomsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetPlayListRequest
import android.liqi.com.library.manager.SharedManager

internal class MediaService
private constructor() : SharedManager.SharedProtocol {

    companion object {
        private var private_instance: MediaService? = null

        fun getInstance(): MediaService {
            if (private_instance == null) {
                private_instance = MediaService()
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }
            return private_instance!!
        }
    }

    // Created on first use, so no Client exists until a request is made.
    private val client by lazy { Client() }

    fun getLivIngRooms(guid: String) = GetLiveRoomsRequest(guid)
        .let { request -> client.post(request) }

    fun getPlayList(
        guid: String,
        authToken: String,
        baseId: Int,
        fetchSize: Int
    ) = GetPlayListRequest(
        guid,
        authToken,
        baseId,
        fetchSize
    ).let { request -> client.post(request) }

    override fun clear() {
        // Only forgets the instance; the next getInstance builds a fresh one with its own Client
        // and registers it with SharedManager again.
        private_instance = null
    }
}
