/*
 * Fetches broker data for one target and turns the reply into a list of Broker. It builds a JSON
 * body, posts it through Retrofit, Base64-decodes the reply's data field into a temporary zip,
 * unzips it with a password built from the reply's query number, and parses the CSV named after
 * that number. suspendCoroutine turns the asynchronous Retrofit callback into a suspend call, so
 * each callback branch must resume the continuation exactly once. On the parse path the outcome
 * goes out twice: first to the success lambda, then as the returned Result.
 */
package com.privovio.laochien.service.request

import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Base64
import android.util.Log

import com.privovio.laochien.model.Broker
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
 * get the target-related broker info
 * if success ,will callback a list of broker , null otherwise.
 *
 * @param retrofit the api client object
 * @param targetId the target you want to query related broker number list.
 * @param baseDate latest date of the query
 * @param numberOfPeriods number of periods to query
 * @param success if success will callback with a list of Broker, on failure callback with null.
 */
suspend fun requestChipKBrokerInfo(
    retrofit: Retrofit,
    targetId : String,
    baseDate: String,
    numberOfPeriods:Int,
    success:(List<Broker>?)-> Unit
):Result<List<Broker>> {

    // The caller stays suspended until one of the branches below calls resume, and a branch that
    // returned without resuming would leave it waiting forever.
    return suspendCoroutine { cont->

        retrofit.create(ChipKService::class.java)
            .getChipKData(createJsonRequestBody(targetId,baseDate,numberOfPeriods))
            .enqueue(object :Callback<JsonObject>{
                // Network and conversion failures land here. Only the throwable's message is kept,
                // wrapped in a new Exception, so its original type and stack trace are lost. The
                // success lambda is not called on this path.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    val result = Result.Error(Exception(t.message))
                    cont.resume(result)
                }

                // Retrofit gives a null body for non-2xx responses, so those fall through to the
                // final branch as Result.Error.
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    response.body()?.let {
                        // Gson returns null for a missing key, and takeIf drops objects, arrays
                        // and JSON null, so only a primitive reaches asString. A numeric query
                        // number such as 42 becomes the string "42".
                        val queryNumber = it["queryNumber"]?.takeIf { e -> e.isJsonPrimitive }?.asString
                        val data = it["data"]?.takeIf { e -> e.isJsonPrimitive }?.asString
                        // Both fields must be non-blank. Otherwise no file is written, and the
                        // caller gets Result.Error with a NullPointerException without the success
                        // lambda being called.
                        if(!queryNumber.isNullOrBlank() && !data.isNullOrBlank()){
                            var zipFile: File? = null

                            try {
                                // Base64.decode throws IllegalArgumentException on malformed
                                // input. The catch below turns that into Result.Error before any
                                // file exists.
                                val dataByteArray = Base64.decode(data,Base64.DEFAULT)
                                zipFile = FileStoreHelper.createZipFileWithByteArray(dataByteArray)
                                // the zip is protected with a password derived from the query number
                                val isUnzipSuccess = FileStoreHelper.unzipEncryptedFile(zipFile,"Get${queryNumber}CMoney")
                                Log.d("TAG2", "onResponse: isUnzipSuccess: $isUnzipSuccess")

                                var list:List<Broker>? = null
                                if(isUnzipSuccess){
                                    // The CSV is looked for beside the zip and named after the
                                    // query number: for 42 the path is <zip parent>/42.csv.
                                    val unzipCsvFile = File("${zipFile.parent}/${queryNumber}.csv")
                                    // The fixed 10 and the target id are passed to the parser
                                    // unchanged.
                                    list = FileStoreHelper.parseBrokerCsvFile(unzipCsvFile,10,targetId)
                                }
                                // return broker list
                                success.invoke(list)

                                // A null list, whether it comes from a failed unzip or from the
                                // parser, becomes Result.Error with a NullPointerException, the
                                // same marker the other no-data branches use.
                                if(list!=null){
                                    val result = Result.Success(list)
                                    cont.resume(result)
                                }else{
                                    val result = Result.Error(java.lang.NullPointerException())
                                    cont.resume(result)
                                }
                            }catch (ex:Exception){
                                Log.d("TAG2", "onResponse: exception: ${ex.message}", ex)

                                // Bad Base64, unzip failures and parse errors are reported with
                                // their own exception.
                                val result = Result.Error(ex)
                                cont.resume(result)
                            }finally {
                                // This cleanup runs on every path after the zip was written,
                                // including after an exception. If decoding failed, zipFile is
                                // still null and nothing is deleted.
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
 * FunParams joins its parts with underscores and appends a fixed 7: targetId A1, baseDate B and
 * numberOfPeriods 5 give "A1_B_5_7". Guid and AuthToken are read from UserService each time a body
 * is built. The function is private, so the sibling files can declare their own function with the
 * same name.
 */
private fun createJsonRequestBody(targetId:String,baseDate:String,numberOfPeriods:Int):RequestBody{
    return JSONObject().apply {
        put("FunId",2)
        put("FunParams","${targetId}_${baseDate}_${numberOfPeriods}_7")
        put("Guid", UserService.getInstance().guid)
        put("AuthToken", UserService.getInstance().authToken)
        put("AppId",Constant.AppId.toString())
    }.run {
        this.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
