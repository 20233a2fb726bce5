/*
 * Pages through a list from an APIFactory subclass, appending each batch to storage and publishing
 * a copy through relayPage while relayIsLoading marks a request in flight. fetchData takes the
 * first non-null of the three source methods; modifyCached rewrites storage directly.
 */
package com.privovio.laochien.utils

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class PageModel<T> {

    val relayIsLoading = BehaviorRelay.createDefault(false)
    val relayPage = BehaviorRelay.create<List<T>>()
    private var hasFetchAll: Boolean = false
    private val disposable = CompositeDisposable()
    private val storage: MutableList<T> = mutableListOf()
    var apiFactory: APIFactory<T>? = null

    /**
     * 給到isRefresh = true -> 處理下拉刷新情境
     * 此時會刷新storage, hasFetchAll
     */
    fun fetchData(isRefresh: Boolean) {
        // The relay starts at false, so the value is never null; a second call during a request
        // returns here.
        if (relayIsLoading.value!!) return
        if (isRefresh) hasFetchAll = false
        if (hasFetchAll) return

        relayIsLoading.accept(true)

        // A refresh starts from ID 0; otherwise the factory derives the ID from storage, with 0
        // when it returns null.
        val lastID = when {
            isRefresh -> 0L
            else -> apiFactory?.fetchLastID(storage) ?: 0L
        }

        relayIsLoading.accept(true)
        val observable: Observable<out Result<List<T>, FuelError>>? = apiFactory?.sourceArrayList(lastID)
            ?: apiFactory?.sourceList(lastID)
            ?: apiFactory?.sourceMutableList(lastID)
        observable?.subscribe({ (it.success { list ->
            if (isRefresh) {
                storage.clear()
                hasFetchAll = false
            }
            storage.addAll(list)

            // An empty batch marks the end, so later non-refresh calls stop at the check above
            // until a refresh.
            hasFetchAll = list.isEmpty()
        })
            // toList publishes a copy, so later changes to storage don't reach subscribers.
            relayPage.accept(storage.toList())
            relayIsLoading.accept(false)
        }, {
            // On error storage and relayPage keep their previous contents.
            relayIsLoading.accept(false)
        })?.addTo(disposable)
    }

    /**
     * 如果有override 方法 拿最後一個得id
     */
    abstract class APIFactory<T> {
        open fun fetchLastID(storage: List<T?>): Long? = null

        open fun sourceArrayList(basedId: Long): Observable<Result<ArrayList<T>, FuelError>>? = null

        open fun sourceList(basedId: Long): Observable<Result<List<T>, FuelError>>? = null

        open fun sourceMutableList(basedId: Long): Observable<Result<List<T>, FuelError>>? = null
    }

    /**
     * 給到修改快取
     */
    fun modifyCached(modifyAction: (List<T>) -> List<T>) {
        // The action gets a mutable copy; its result replaces storage and is published as is.
        val l = modifyAction(storage.toMutableList())
        storage.clear()
        storage.addAll(l)
        relayPage.accept(l)
    }
}
