/*
 * A ViewModel factory that ignores the requested class and returns whatever f builds, cast to the
 * caller's type.
 */
package com.privovio.laochien.extension

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FragmentExtendViewModelFactory(private val f: () -> ViewModel) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(aClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return f() as T
    }
}
