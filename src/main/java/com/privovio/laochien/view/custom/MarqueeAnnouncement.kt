/*
 * Shows a dismissible, scrolling announcement bar whose text and link come from remote config as
 * JSON. It decides whether to reveal the bar from a config status and a read record kept in local
 * storage. Construction hides the bar and compares the stored record against today or the current
 * text in the background. After a delay it overwrites that record with the current text and time.
 * Tapping the bar passes the configured link to clickListener, and the close icon only hides it.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.liqi.com.library.utility.StorageCacheManager
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privovio.laochien.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MarqueeAnnouncement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the storage read and write subscriptions so that detaching the view can cancel them.
     */
    private val disposable = CompositeDisposable()

    /**
     * Parsed once, on first access during init, so later remote config changes are not seen by
     * this instance.
     */
    private val linkText by lazy {
        val json = FirebaseRemoteConfig.getInstance().getString("marqueeContent")
        Gson().fromJson<LinkText>(json, LinkText::class.java)
    }

    var clickListener: ((String) -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_marqee_announcement, this)

        // The bar stays hidden until checkNeedShow decides otherwise, which may happen only after
        // an asynchronous storage read.
        visibility = View.GONE

        checkNeedShow()

        findViewById<TextView>(R.id.tv_content).text = linkText.text

        // The write is delayed so that the read started in checkNeedShow normally finishes before
        // the record is replaced. If the write came first, both checks would see today's date and
        // the current text and keep the bar hidden. Handler() binds to the looper of the
        // constructing thread.
        Handler().postDelayed({
            confirmRead()
        }, 1500)

        // A TextView marquee only scrolls while the view is selected.
        findViewById<TextView>(R.id.tv_content).isSelected = true

        setOnClickListener {
            clickListener?.invoke(linkText.link)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            visibility = View.GONE
        }
    }

    /**
     * 檢查是否應該顯示走馬燈
     */
    private fun checkNeedShow() {
        val status =
            FirebaseRemoteConfig.getInstance().getLong("marqueeStatus").toInt()

        // Any status other than 1, 2 or 3 leaves the bar hidden.
        when (status) {
            1 -> {//每天跳出一次
                this.getViewRecord().subscribe { record ->
                    val dateformat = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
                    val now = dateformat.format(Date())
                    val recordDate = dateformat.format(record.date)
                    // Days are compared as formatted strings, so a read at 23:59 and a check at
                    // 00:01 the next day count as different days.
                    if (now != recordDate) {
                        visibility = View.VISIBLE
                    }
                }.addTo(disposable)
            }
            2 -> {
                visibility = View.VISIBLE
            }
            3 -> {//跳一次
                this.getViewRecord().subscribe { record ->
                    if (linkText.text != record.msg) {
                        visibility = View.VISIBLE
                    }
                }.addTo(disposable)
            }
        }
    }

    /**
     * 取得最後一次查看公告紀錄
     */
    private fun getViewRecord(): Observable<ReadMsgRecord> {
        return Observable.just(Unit).observeOn(Schedulers.io()).map {
            //尚未顯示過任何走馬燈
            if (!StorageCacheManager.exists(storageKey)) {
                // The epoch date never formats to today, and the empty message differs from any
                // non-empty text, so on a first run the bar shows under both status 1 and status
                // 3.
                return@map ReadMsgRecord(Date(0), "")
            }

            return@map StorageCacheManager.getObject(
                storageKey,
                object : TypeToken<ReadMsgRecord>() {
                }.type
            ) as ReadMsgRecord
        }.observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
            //發生錯誤，回傳從開始時間起
            ReadMsgRecord(Date(0), "")
        }
    }

    /**
     * 最後一次查看走馬燈時間，會記起來
     */
    private fun confirmRead() {
        Observable.just(Unit)
            .observeOn(Schedulers.io())
            .subscribe {
                StorageCacheManager.putObject(storageKey, ReadMsgRecord(Date(), linkText.text))
            }
            .addTo(disposable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear, unlike dispose, keeps the container usable if the view is attached again.
        disposable.clear()
    }

    data class LinkText(
        val text: String = "",
        val link: String = ""
    )

    companion object {
        /**
         * There is one fixed key, so every instance shares a single read record.
         */
        private const val storageKey = "StorageKey:MarqueeAnnouncement"
    }
}
