/*
 * Obtains ViewModels through lambda-backed factories, starts fragments from the top-most parent
 * fragment, and opens URLs in an in-app web view or an external browser.
 */
package com.privovio.laochien.extension

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.privovio.laochien.utils.FullScreenFragmentHelper
import com.privovio.laochien.view.MainFragment
import com.privovio.laochien.view.WebViewFragment

import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.SupportFragment

fun <T : ViewModel> Fragment.getViewModel(modelClass: Class<T>,
                                          factory: ViewModelProvider.Factory? = null): T {
    // Uses the factory when given, otherwise the default one; the instance is scoped to this
    // fragment, so repeat calls return the same ViewModel.
    return factory?.let { ViewModelProviders.of(this, it).get(modelClass) }
        ?: ViewModelProviders.of(this).get(modelClass)
}

/**
 * f runs only when the store has no ViewModel of class T yet; later calls reuse the stored one and
 * ignore f.
 */
inline fun <reified T : ViewModel> Fragment.getViewModel(noinline f: () -> T): T {
    val factory = FragmentExtendViewModelFactory(f)
    return ViewModelProviders.of(this, factory).get(T::class.java)
}

fun <VM : ViewModel> viewModelFactory(f: () -> VM): ViewModelProvider.Factory {
    return FragmentExtendViewModelFactory(f)
}
inline fun <reified T: ViewModel> SupportActivity.getViewModel(noinline f: () -> T): T{
    val factory = FragmentExtendViewModelFactory(f)
    // The cast needs the activity to be a FragmentActivity, otherwise it throws
    // ClassCastException.
    return ViewModelProviders.of(this as FragmentActivity,factory).get(T::class.java)
}
/**
 *  Starts the fragment from the top-most parent fragment; MainFragment routes it through rootNavigateSubject.
 */
fun SupportFragment.startWithoutTabs(fragment: SupportFragment) {
    // Recurses up through parent fragments so only the root handles the start; the cast assumes
    // every parent is a SupportFragment.
    parentFragment?.let {
        (parentFragment as SupportFragment).startWithoutTabs(fragment)
    } ?: run {
        if (this is MainFragment) {
            this.rootNavigateSubject.onNext(fragment)
        } else {
            start(fragment)
        }
    }
}

@JvmName("startWithoutTabsFrom")
fun startWithoutTabs(from: SupportFragment, fragment: SupportFragment) = from.startWithoutTabs(fragment)

fun Fragment.openUrlInsideAPP(url: String,
                              navigationTitle : String? = null) {
    // Receivers that are not a SupportFragment do nothing.
    when (this) {
        is SupportFragment -> {
            val dtNoFragment = WebViewFragment.newInstance(url, navigationTitle)
            FullScreenFragmentHelper.open(dtNoFragment)
        }
    }
}

fun Fragment.openUrlInBrowser(url: String) {
    // startActivity throws ActivityNotFoundException when no app handles the URL.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
