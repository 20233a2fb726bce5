/*
 * Looks up the last trading day of one target and returns it as a string. The JSON body carries
 * only the target id. The reply goes through the same steps as the other ChipK requests: Base64
 * data written to a temporary zip, unzipped with a password built from the query number, and a CSV
 * named after that number. Only the last line of that CSV is read, and that line is both passed to
 * the success lambda and returned as Result.Success. suspendCoroutine suspends the caller until
 * one callback branch resumes it, and the temporary files are removed in a finally block.
 */
package com.privovio.laochien.service.request

import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Base64
import android.util.Log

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
 * get the target-related last trading day
 * if success ,will callback a trading day , null otherwise.
 *
 * @param retrofit the api client object
 * @param targetId the target you want to query the last trading day of.
 * @param success if success will callback with String, on failure callback with null.
 */
suspend fun requestChipKTradingDay(
    retrofit: Retrofit,
    targetId:String,
    success:(String?)-> Unit
):Result<String>{
    // The caller is suspended until exactly one branch of the callback below resumes the
    // continuation.
    return suspendCoroutine { cont->

        retrofit.create(ChipKService::class.java)
            .getChipKData(createJsonRequestBody(targetId))
            .enqueue(object : Callback<JsonObject> {
                // Transport and conversion failures keep only the throwable's message. The success
                // lambda is not called.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    val result = Result.Error(Exception(t.message))
                    cont.resume(result)
                }

                // A non-2xx response has a null body in Retrofit, so it reaches the last branch as
                // Result.Error.
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    response.body()?.let {
                        // takeIf keeps only JSON primitives, so a missing key, JSON null, an
                        // object or an array all yield null.
                        val queryNumber = it["queryNumber"]?.takeIf { e -> e.isJsonPrimitive }?.asString
                        val data = it["data"]?.takeIf { e -> e.isJsonPrimitive }?.asString
                        // When either field is blank, no file is written and the result is
                        // Result.Error with a NullPointerException.
                        if(!queryNumber.isNullOrBlank() && !data.isNullOrBlank()){
                            Log.d("TAG", "onResponse: queryNumber: $queryNumber, data: $data")
                            var zipFile: File? = null

                            try {
                                // Base64.decode throws IllegalArgumentException on malformed
                                // input. The catch below reports it, and zipFile stays null.
                                val dataByteArray = Base64.decode(data,Base64.DEFAULT)
                                zipFile = FileStoreHelper.createZipFileWithByteArray(dataByteArray)
                                Log.d("TAG", "onResponse: createdZipFileName: $zipFile")
                                // the zip is protected with a password derived from the query number
                                val isUnzipSuccess = FileStoreHelper.unzipEncryptedFile(zipFile,"Get${queryNumber}CMoney")
                                Log.d("TAG", "onResponse: isUnzipSuccess: $isUnzipSuccess")

                                var lastDateString:String? = null
                                if(isUnzipSuccess){
                                    // For query number 42 the CSV is read from <zip
                                    // parent>/42.csv.
                                    val unzipCsvFile = File("${zipFile.parent}/${queryNumber}.csv")
                                    // The last line is returned exactly as read. Nothing here
                                    // parses or checks it as a date.
                                    lastDateString = FileStoreHelper.readLastLineOfFile(unzipCsvFile)
                                    Log.d("TAG", "onResponse: last date: $lastDateString")
                                }
                                // return last trading day
                                success.invoke(lastDateString)

                                // A null string, from a failed unzip or from the reader, becomes
                                // Result.Error with a NullPointerException after success has
                                // already received null.
                                if(lastDateString!=null){
                                    val result = Result.Success(lastDateString)
                                    cont.resume(result)
                                }else{
                                    val result = Result.Error(java.lang.NullPointerException())
                                    cont.resume(result)
                                }
                            }catch (ex:Exception){
                                Log.d("TAG", "onResponse: exception :${ex.message}", ex)

                                // Decode, unzip and read failures are reported with their own
                                // exception.
                                val result = Result.Error(ex)
                                cont.resume(result)
                            }finally {
                                // Deletes the temporary files once the zip was written, whether
                                // the code above succeeded or threw.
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
 * FunParams is the target id alone, with no separator added: targetId A1 gives "A1". Guid and
 * AuthToken are read from UserService each time the body is built.
 */
private fun createJsonRequestBody(targetId:String):RequestBody{
    return JSONObject().apply {
        put("FunId",9)
        put("FunParams",targetId)
        put("Guid", UserService.getInstance().guid)
        put("AuthToken", UserService.getInstance().authToken)
        put("AppId",Constant.AppId.toString())
    }.run {
        this.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
