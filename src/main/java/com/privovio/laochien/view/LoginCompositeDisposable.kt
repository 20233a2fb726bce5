package com.privovio.laochien.view

import io.reactivex.disposables.CompositeDisposable

/**
 * 登入狀態管理，將所有需要的 Rx event disposable 都加到這裡.
 */
object LoginCompositeDisposable {
    /**
     * One process-wide container. Clearing it disposes every login-related subscription added
     * here.
     */
    val disposable = CompositeDisposable()
}
