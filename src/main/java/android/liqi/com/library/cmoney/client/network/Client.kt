package android.liqi.com.library.cmoney.client.network

class Client : BasicClient() {

    companion object {
        val instance: Client
            @JvmName("sharedInstance") get() = shared

        private val shared: Client by lazy { Client() }

        fun getInstance(): Client = instance
    }

    init {
        // Every client hands its failures on to the shared one, which APIClientManager watches.
        failSubject.subscribe { if (this !== instance) instance.failSubject.onNext(it) }
    }
}
