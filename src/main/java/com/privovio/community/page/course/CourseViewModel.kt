/*
 * Reads the course value from the settings on every access, so it always reflects the latest
 * stored value.
 */
package com.privovio.community.page.course

import androidx.lifecycle.ViewModel
import com.privovio.community.utils.CommunitySharedPreferences

/**
 * 學院頁載入主程式設定的課程網址
 */
class CourseViewModel(private val sharedPreferences: CommunitySharedPreferences) : ViewModel() {
    val courseUrl: String
        get() = sharedPreferences.course
}
