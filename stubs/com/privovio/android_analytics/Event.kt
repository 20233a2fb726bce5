// Stand-in for the maker's absent android_analytics library: an analytics event with parameters.
package com.privovio.android_analytics

abstract class Event {

    var parameters: Map<String, String> = emptyMap()
        private set

    abstract fun getName(): String

    protected fun setParameters(vararg pairs: Pair<String, String>) {
        parameters = pairs.toMap()
    }
}
