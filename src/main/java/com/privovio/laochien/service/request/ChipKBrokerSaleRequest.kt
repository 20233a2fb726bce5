/*
 * Fetches the trading records of one broker on one target and returns them as a list of
 * BrokerSale. The pipeline matches the broker-info request: a JSON body goes out through Retrofit,
 * and the reply's Base64 data becomes a temporary zip. That zip is unzipped with a password built
 * from the query number, and the CSV named after that number is parsed. suspendCoroutine suspends
 * the caller until the Retrofit callback resumes it, and each branch resumes exactly once. The
 * temporary files are removed in a finally block.
 */
package com.privovio.laochien.service.request

import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Base64

import com.privovio.laochien.model.BrokerSale
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.ChipKService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.FileStoreHelper
import com.google.gson.JsonObject

import java.io.File

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Passed as the second argument to parseBrokerSaleCsvFile after each successful unzip. It is never
 * sent to the server.
 */
private const val GET_DAYS_OF_DATA = 240

/**
 * get the target-related broker trading info
 * if success ,will callback a list of broker Sale , null otherwise.
 *
 * @param retrofit the api client object
 * @param targetId the target you want to query related broker number list.
 * @param brokerId broker ID
 * @param success if success will callback with List<BrokerSale>, on failure callback with null.
 */
suspend fun requestChipKBrokerSale(
    retrofit: Retrofit,
    targetId:String,
    brokerId:String,
    success:(List<BrokerSale>?)-> Unit
):Result<List<BrokerSale>> {
    // Nothing is resumed synchronously here. The result arrives only through the enqueued callback
    // below.
    return suspendCoroutine { cont->

        retrofit.create(ChipKService::class.java)
            .getChipKData(createJsonRequestBody(targetId,brokerId))
            .enqueue(object : Callback<JsonObject> {
                // Only the message of the network or conversion failure is kept. The success
                // lambda is not called.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    val result = Result.Error(Exception(t.message))
                    cont.resume(result)
                }

                // A non-2xx response has a null body in Retrofit and ends in the final
                // Result.Error branch.
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    response.body()?.let {
                        // Missing keys, JSON null, objects and arrays all give null here, because
                        // takeIf lets only primitives through.
                        val queryNumber = it["queryNumber"]?.takeIf { e -> e.isJsonPrimitive }?.asString
                        val data = it["data"]?.takeIf { e -> e.isJsonPrimitive }?.asString
                        // Blank or missing fields skip file handling entirely and resume with a
                        // NullPointerException as the error marker.
                        if(!queryNumber.isNullOrBlank() && !data.isNullOrBlank()){
                            var zipFile: File? = null

                            try {
                                // Malformed Base64 throws here, before zipFile is assigned, so the
                                // finally block has nothing to delete.
                                val dataByteArray = Base64.decode(data,Base64.DEFAULT)
                                zipFile = FileStoreHelper.createZipFileWithByteArray(dataByteArray)
                                // the zip is protected with a password derived from the query number
                                val isUnzipSuccess = FileStoreHelper.unzipEncryptedFile(zipFile,"Get${queryNumber}CMoney")

                                var list:List<BrokerSale>? = null
                                if(isUnzipSuccess){
                                    // The CSV path comes from the query number: for 42 it is <zip
                                    // parent>/42.csv, in the zip's own directory.
                                    val unzipCsvFile = File("${zipFile.parent}/${queryNumber}.csv")
                                    // Unlike the broker-info parser, this one is not given the
                                    // target id.
                                    list = FileStoreHelper.parseBrokerSaleCsvFile(unzipCsvFile, GET_DAYS_OF_DATA)
                                }
                                // return broker sale list.
                                success.invoke(list)

                                // A failed unzip leaves list null, and that maps to Result.Error
                                // even though success has already received null.
                                if(list!=null){
                                    val result = Result.Success(list)
                                    cont.resume(result)
                                }else{
                                    val result = Result.Error(java.lang.NullPointerException())
                                    cont.resume(result)
                                }
                            }catch (ex:Exception){
                                // Any failure after decoding is reported with its own exception,
                                // and success is not called if the throw came before it.
                                val result = Result.Error(ex)
                                cont.resume(result)
                            }finally {
                                // Runs after success, error and exception alike, once the zip
                                // exists.
                                zipFile?.let {
                                    FileStoreHelper.deleteFileParentDirectory(it)
                                }
                            }
                        }else{
                            val result = Result.Error(java.lang.NullPointerException())
                            cont.resume(result)
                        }
                    } ?: let {
                        val result = Result.Error(java.lang.NullPointerException())
                        cont.resume(result)
                    }
                }
            })
    }
}

/**
 * FunParams is the two ids joined by one underscore: targetId A1 and brokerId B2 give "A1_B2".
 * Guid and AuthToken are read from UserService when the body is built.
 */
private fun createJsonRequestBody(targetId:String,brokerId: String):RequestBody{
    return JSONObject().apply {
        put("FunId",10)
        put("FunParams","${targetId}_${brokerId}")
        put("Guid", UserService.getInstance().guid)
        put("AuthToken", UserService.getInstance().authToken)
        put("AppId",Constant.AppId.toString())
    }.run {
        this.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
