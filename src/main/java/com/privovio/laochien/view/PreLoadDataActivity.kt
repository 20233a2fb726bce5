/*
 * Holds a start screen until the user service reports a final auth state and the stock manager's
 * initial load emits a result. The two streams are zipped; a true load result opens MainActivity
 * and closes this screen. A false result or any error shows a dialog that can't be cancelled, and
 * its button restarts the whole load. Subscriptions are kept in one CompositeDisposable that is
 * cleared in onDestroy.
 */
package com.privovio.laochien.view

import android.content.DialogInterface
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.privovio.laochien.R
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.DialogHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class PreLoadDataActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_load_data)
        loadInitData(this)
    }

    /**
     * Emits true for each auth-state value that is a FinalAuthState.State and drops other values,
     * so it stays silent while authentication is still in progress.
     */
    private fun observeIfLogInFinished(): Observable<Boolean> {
        return UserService.instance.requestedAuthStateSubject
            .filter { it is UserService.FinalAuthState.State }
            .map { true }
    }

    private fun loadInitData(activity: FragmentActivity) {
        // Zip pairs one item from each source, and take(1) on the login stream means at most one
        // pair is ever emitted; only the load result is passed on, while the login value just sets
        // when the pair can form.
        Observables.zip(
            observeIfLogInFinished().take(1).observeOn(Schedulers.computation()),
            LaoChienStockManger.instance.loadInitData().observeOn(Schedulers.io())
        ) { isLogInFinished, isLoadDataSuccess ->
            Timber.d("isLogInFinished: $isLogInFinished, isLoadDataSuccess: $isLoadDataSuccess")
            isLoadDataSuccess
        }.observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError {
            Timber.e(it)
            showLoadDataFailDialog(activity)
        }.subscribe({ isLoadDataSuccess ->
            if (isLoadDataSuccess) {
                goNextPage(activity)
            } else {
                showLoadDataFailDialog(activity)
            }

        }, { /* logged and shown in doOnError */ }).addTo(disposables)
    }

    private fun goNextPage(activity: FragmentActivity) {
        Timber.d("go MainActivity")
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }

    private fun showLoadDataFailDialog(activity: FragmentActivity) {
        // The button calls loadInitData again, which subscribes to both sources anew and adds that
        // subscription to the same disposables.
        DialogHelper.showOneButton(
            activity, null, activity.getString(R.string.part_data_load_fail),
            false, activity.getString(R.string.re_load),
            DialogInterface.OnClickListener { dialog, which ->
                loadInitData(activity)
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
