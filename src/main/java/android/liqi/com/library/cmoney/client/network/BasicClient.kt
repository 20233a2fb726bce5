/*
 * Builds Fuel HTTP requests from a DataInterface description and returns them as Rx Observables of
 * Result. Each verb method first writes the description's basePath and baseHeaders into the shared
 * FuelManager instance, and only then builds the request. Every method then passes the request to
 * request(), which runs it. Failures stay inside the Result value rather than ending the stream,
 * and they are also pushed to failSubject. Work runs on a new thread, and results arrive on the
 * Android main thread.
 */
package android.liqi.com.library.cmoney.client.network

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.util.Log
import com.github.kittinunf.fuel.core.RequestFactory
import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.extensions.cUrlString
import com.github.kittinunf.fuel.httpDelete
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.httpPut
import com.github.kittinunf.fuel.httpUpload
import com.github.kittinunf.fuel.rx.rxObject
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

abstract class BasicClient {

    /**
     * Describes one call: the path comes from PathStringConvertible, a null body sends none, and
     * the deserializer turns the response into T.
     */
    interface DataInterface<T : Any> : RequestFactory.PathStringConvertible {
        val basePath: String?
        val params: List<Pair<String, Any?>>?
        val baseHeaders: Map<String, String>?
        val headers: Map<String, String>?
        val body: String?
        val deserializer: ResponseDeserializable<T>

        /**
         * The default of null makes upload() fall back to a plain post().
         */
        fun multipartBody(): List<MultipartBody>? = null
    }

    /**
     * Receives an ApiFail holding the URL path and error for each request whose Result is a
     * failure; as a PublishSubject it only reaches subscribers present at that moment.
     */
    internal val failSubject = PublishSubject.create<APIClientManager.ApiFail>()
    internal val TAG = javaClass.simpleName

    open fun <T : Any> get(data: DataInterface<T>): Observable<Result<T, FuelError>> {

        // These are global settings on FuelManager.instance, overwritten on every call, so each
        // call replaces the values left by the previous one.
        FuelManager.instance.basePath = data.basePath
        FuelManager.instance.baseHeaders = data.baseHeaders

        val request = data.path.httpGet(data.params)

        return request(request, data.deserializer)
    }

    open fun <T : Any> post(data: DataInterface<T>): Observable<Result<T, FuelError>> {

        FuelManager.instance.basePath = data.basePath
        FuelManager.instance.baseHeaders = data.baseHeaders

        val request = data.path.httpPost(data.params)

        // A body is attached only when it is non-null; otherwise none is set.
        data.body?.apply {
            request.body(data.body!!)
        }

        return request(request, data.deserializer)
    }

    open fun <T : Any> put(data: DataInterface<T>): Observable<Result<T, FuelError>> {

        FuelManager.instance.basePath = data.basePath
        FuelManager.instance.baseHeaders = data.baseHeaders

        val request = data.path.httpPut(data.params)

        data.body?.apply {
            request.body(data.body!!)

        }

        return request(request, data.deserializer)
    }

    open fun <T : Any> delete(data: DataInterface<T>): Observable<Result<T, FuelError>> {

        FuelManager.instance.basePath = data.basePath
        FuelManager.instance.baseHeaders = data.baseHeaders

        val request = data.path.httpDelete(data.params)

        data.body?.apply {
            request.body(data.body!!)

        }

        return request(request, data.deserializer)
    }

    open fun <T : Any> upload(data: DataInterface<T>): Observable<Result<T, FuelError>> {

        FuelManager.instance.basePath = data.basePath
        FuelManager.instance.baseHeaders = data.baseHeaders

        val bodySequence = data.multipartBody()?.asSequence()

        // Without multipart content the request is sent as a plain POST
        if (bodySequence == null) {
            return post(data)
        }

        // Data entries become form parameters as name-to-value pairs, e.g. Data(value = "a", name
        // = "n") gives ("n", "a").
        val parameters = bodySequence.filter { it is MultipartBody.Data }.map {
            with(it as MultipartBody.Data) {
                name to value
            }
        }.toList()

        // FileData entries become file parts, keeping their relative order from the list.
        val dataParts = bodySequence.filter { it is MultipartBody.FileData }.map {
            with(it as MultipartBody.FileData) {
                FileDataPart(file, name = name, contentType = mimeType)
            }
        }.toList()

        // The form parameters and file parts go into one multipart request.
        val request = data.path.httpUpload(parameters = parameters).add(*dataParts.toTypedArray())
        return request(request, data.deserializer)
    }

    /**
     * All verb methods funnel through here, so logging, failure reporting and threading are the
     * same for every call.
     */
    protected open fun <T : Any> request(request: Request, deserializable: Deserializable<T>): Observable<Result<T, FuelError>> {

        Log.d(TAG, "request: ${request.cUrlString()}")

        // rxObject yields a Single of Result, so HTTP and parsing failures arrive as a failure
        // value inside onSuccess, while doOnError only sees errors of the stream itself.
        return request.rxObject(deserializable)
                .doOnSuccess {
                    it.failure { e ->
                        failSubject.onNext(APIClientManager.ApiFail(request.url.path, e))
                        Log.w(TAG, "${request.url.path} fail, statusCode: ${e.response.statusCode}, body: ${String(e.response.data)}, error:$e")
                    }
                    it.success {
                        // For ApiResult.Success only its data is logged; any other value is logged
                        // whole.
                        if (it is ApiResult.Success<*>) {
                            Log.d(TAG, it.data.toString())
                        } else {
                            Log.d(TAG, it.toString())
                        }
                    }
                }.doOnError { it.printStackTrace() }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
    }

}
