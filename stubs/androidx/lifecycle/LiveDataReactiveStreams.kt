// Stand-in for androidx.lifecycle:lifecycle-reactivestreams (not served by the registry): a LiveData that follows a Publisher while it has active observers.
package androidx.lifecycle

import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.concurrent.atomic.AtomicReference

object LiveDataReactiveStreams {

    /**
     * Subscribes when the LiveData becomes active and cancels when it becomes inactive; every item is
     * posted to the main thread. An error from the publisher is thrown on the main thread.
     */
    @JvmStatic
    fun <T> fromPublisher(publisher: Publisher<T>): LiveData<T> = object : LiveData<T>() {
        private val subscription = AtomicReference<Subscription?>()

        override fun onActive() {
            publisher.subscribe(object : Subscriber<T> {
                private var own: Subscription? = null

                override fun onSubscribe(s: Subscription) {
                    own = s
                    if (subscription.compareAndSet(null, s)) s.request(Long.MAX_VALUE) else s.cancel()
                }

                override fun onNext(item: T) = postValue(item)

                override fun onError(t: Throwable) {
                    subscription.compareAndSet(own, null)
                    android.os.Handler(android.os.Looper.getMainLooper()).post { throw RuntimeException("LiveData does not handle errors", t) }
                }

                override fun onComplete() {
                    subscription.compareAndSet(own, null)
                }
            })
        }

        override fun onInactive() {
            subscription.getAndSet(null)?.cancel()
        }
    }
}
