package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.service.UserService

/**
 * 一些開發時需要判斷的變數 可以 先設定在這裡不要hardcode 在各自 service 裡
 */
object DebugConfig {

    /**
     * 測試帳號使用這個方式判斷是否為 pro
     */
    fun isPro(): Boolean {
        val proEmail = "tester@mail.example"
        return UserService.getInstance().userSubject.value?.email == proEmail
    }
}
