/*
 * Caches whether the user is on the article whitelist. The first read makes the blocking API call
 * and stores the answer, and later reads return the stored answer. SharedManager's clear() drops
 * the singleton, so the next getInstance() starts with an empty cache.
 */
package com.privovio.laochien.service

import android.liqi.com.library.manager.SharedManager
import android.util.Log
import com.privovio.laochien.utils.Resource
import com.jakewharton.rxrelay2.BehaviorRelay

class OutPostRepository private constructor() : SharedManager.SharedProtocol {

    companion object {

        private var privateInstance: OutPostRepository? = null

        fun getInstance(): OutPostRepository {
            if (privateInstance == null) {
                privateInstance = OutPostRepository()
                SharedManager.instance.sharedInstances.add(privateInstance!!)
            }
            return privateInstance!!
        }
    }

    /**
     * Starts as success with null data, which counts as not fetched yet.
     */
    private val cachedUserIsInArticleWhiteList: BehaviorRelay<Resource<Boolean>> = BehaviorRelay.createDefault(Resource.success(null))

    fun getIsInArticleWhiteList(): Boolean {
        val cache = cachedUserIsInArticleWhiteList.value?.data
        if (cache == null) {
            val result = OutPostApiService.checkIsInArticleWhiteList()
            // Stores false too, so a timed-out check is not retried until clear().
            cachedUserIsInArticleWhiteList.accept(Resource.success(result))
            Log.d("TAG", "repository 1: result: $result")
            return result
        }
        Log.d("TAG", "repository 2: cache: $cache")
        return cache
    }

    override fun clear() {
        privateInstance = null
    }
}
