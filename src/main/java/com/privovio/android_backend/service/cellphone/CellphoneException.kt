package com.privovio.android_backend.service.cellphone

/**
 * 發生錯誤時的outPut
 *
 * @property code 自定義的錯誤碼
 * @property message 錯誤訊息
 */
class CellphoneException(val code: Int, override val message: String) : Exception()
