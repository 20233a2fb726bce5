/*
 * Holds the parts of a multipart upload, either text fields or files; a file's name defaults to
 * its name without the extension.
 */
package android.liqi.com.library.cmoney.client.network

import java.io.File

sealed class MultipartBody {

    data class Data(val value: String, val name: String) : MultipartBody()
    data class FileData(val file: File, val name: String = file.nameWithoutExtension, val mimeType: String) : MultipartBody()
}
