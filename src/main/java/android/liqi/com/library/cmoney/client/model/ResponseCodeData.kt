/*
 * Wraps a server response code and message parsed by Gson, and turns the integer into a
 * ResponseCodeState when state is read. Known codes (1, 2, and 20001 to 20015 except 20011) map
 * one to one, and every other code falls through to the range checks in the nested when.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class ResponseCodeData(

    @SerializedName("ResponseCode")
    val value: Int = ResponseCodeState.NONE.ordinal,
    @SerializedName("ResponseMsg")
    val message: String = ""
) {

    /**
     * Kotlin checks branches top to bottom, so an exact code such as 2 is matched here before the
     * range checks below are reached.
     */
    val state: ResponseCodeState
        get() {
            return when (value) {
                1 -> {
                    ResponseCodeState.SUCCESS
                }
                2 -> {
                    ResponseCodeState.FAIL
                }
                20001 -> {
                    ResponseCodeState.GOOGLE_AUTH_FAIL
                }
                20002 -> {
                    ResponseCodeState.FAIL_GET_GOOGLE_ORDER
                }
                20003 -> {
                    ResponseCodeState.FAIL_PARSE_GOOGLE_ORDER
                }
                20004 -> {
                    ResponseCodeState.ORDER_NOT_PAID
                }

                20005 -> {
                    ResponseCodeState.ORDER_NUMBER_NOT_DEFINED
                }
                20006 -> {
                    ResponseCodeState.GOOGLE_ORDER_NUMBER_INVALID
                }
                20007 -> {
                    ResponseCodeState.FAIL_GET_ITEM
                }
                20008 -> {
                    ResponseCodeState.PLEASE_CONFIRM_DUPLICATE_ORDER
                }
                20009 -> {
                    ResponseCodeState.DUPLICATE_ORDER
                }
                20010 -> {
                    ResponseCodeState.ORDER_ERROR
                }
                20012 -> {
                    ResponseCodeState.USER_AUTH_UPDATE_FAIL
                }
                20013 -> {
                    ResponseCodeState.CANT_MATCH_ITEM_WITH_APP
                }
                20014 -> {
                    ResponseCodeState.NOT_SUPPORTED_ITEM_TYPE
                }
                20015 -> {
                    ResponseCodeState.FAIL_PARSE_HISTORY_ORDER
                }
                else -> {
                    // Fallback for unlisted codes: 3 to 20 give FAIL, 101 to 200 give
                    // PARAMS_INVALID, and any other code, such as 0, 20011 or 500, gives FAIL.
                    when (value) {
                        in 2..20 -> {
                            ResponseCodeState.FAIL
                        }
                        in 101..200 -> {
                            ResponseCodeState.PARAMS_INVALID
                        }
                        else -> {
                            ResponseCodeState.FAIL
                        }
                    }
                }
            }
        }

    /**
     * No branch of state returns NONE; its only use here is as the source of the default ordinal 0
     * for value.
     */
    enum class ResponseCodeState {
        NONE,
        SUCCESS,
        FAIL,
        PARAMS_INVALID,
        GOOGLE_AUTH_FAIL,
        FAIL_GET_GOOGLE_ORDER,
        FAIL_PARSE_GOOGLE_ORDER,
        ORDER_NOT_PAID,
        ORDER_NUMBER_NOT_DEFINED,
        GOOGLE_ORDER_NUMBER_INVALID,
        FAIL_GET_ITEM,
        PLEASE_CONFIRM_DUPLICATE_ORDER,
        DUPLICATE_ORDER,
        ORDER_ERROR,
        USER_AUTH_UPDATE_FAIL,
        CANT_MATCH_ITEM_WITH_APP,
        NOT_SUPPORTED_ITEM_TYPE,
        FAIL_PARSE_HISTORY_ORDER
    }
}
