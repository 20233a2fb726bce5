/*
 * Keeps one lazily created registry of SharedProtocol objects; clearSharedInstances calls clear on
 * each registered item, then swaps in a new empty list, so all registrations are dropped.
 */
package android.liqi.com.library.manager

import java.util.concurrent.CopyOnWriteArrayList

open class SharedManager private constructor() {

    companion object {
        val instance by lazy { SharedManager() }
    }

    var sharedInstances: CopyOnWriteArrayList<SharedProtocol> = CopyOnWriteArrayList()

    interface SharedProtocol {
        fun clear()
    }

    open fun clearSharedInstances() {
        for (item: SharedProtocol in sharedInstances) {
            item.clear()
        }

        sharedInstances = CopyOnWriteArrayList()
    }

}
