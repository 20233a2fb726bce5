package android.liqi.com.library.cmoney.client.model.api

/**
 * Sealed result type: Success wraps data of type T, and Fail, typed as ApiResult<Nothing>, fits
 * any ApiResult<T> because T is declared out.
 */
sealed class ApiResult<out T> {
  class Success<T>(val data: T) : ApiResult<T>()
  class Fail(val status: Int,
             val msg: String? = "",
             val exception: Exception? = null): ApiResult<Nothing>() {
    enum class Status constructor(val code: Int) {
      Unknown(-1),
      ResponseChange(1)
    }
  }
}
