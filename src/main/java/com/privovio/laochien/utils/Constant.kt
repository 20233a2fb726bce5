/*
 * App-wide constants gathered in one object: community and app ids, index codes, server and page
 * URLs, and tag ids. Nested objects group the storage keys, bundle keys, activity request codes, a
 * remote-config key and debug switches. Most members are compile-time consts. EMPTY_VALUE,
 * serverUrl, communityId and the tag lists are ordinary vals, and the Debug flags are mutable
 * vars.
 */
package com.privovio.laochien.utils

object Constant {
    // ids
    const val COMMUNITY_ID_TEST = 358725L
    const val COMMUNITY_ID_ALL = 3896602L
    const val COMMUNITY_ID_VIP = 5083063L;
    const val AppId = 30
    const val AppChatRoomID = 4878
    const val TAIEX_CODE ="TWA00"
    const val OTC_INDEX_CODE ="TWC00"
    val EMPTY_VALUE = "-"

    // links
    val serverUrl: String = "https://www.stockapp.example/"
    const val TermsLink = "https://www.stockapp.example/member/tos.aspx"
    const val CopyrightLink = "https://www.stockapp.example/member/cr.aspx"
    const val PrivacyLink = "https://www.stockapp.example/member/privacy.aspx"
    const val FBFanClubUrl = "https://www.facebook.com/groups/000000000000000/"
    const val StoredImageDirectoryName = "LaoChien"
    const val CustomServiceLine = "https://lin.ee/XXXXXXX"

    /**
     * The wss scheme means this is a secure WebSocket endpoint.
     */
    const val QuoteServerUrl = "wss://www.stockapp.example:8088/"

    const val CMPortalServerUrl = "http://outpost.stockapp-portal.example"
    const val CSV_SERVER_URL = "http://datasv.stockapp.example/"

    /**
     * This resolves to COMMUNITY_ID_TEST; the ALL and VIP ids are declared above but not chosen
     * here.
     */
    val communityId = COMMUNITY_ID_TEST

    /**
     * ArticleTags holds the same two ids as notesTags, as Longs and in the reverse order.
     */
    val ArticleTags = listOf<Long>(67899, 67898)
    val notesTags = listOf("67898", "67899")


    /**
     * Each value is its own name after the prefix "StorageKey:", so these keys cannot collide with
     * the BundleKey values.
     */
    object StorageKey {
        const val CONFIG_VIEWED_BLOGS = "StorageKey:CONFIG_VIEWED_BLOGS"
        const val CONFIG_VIEWED_VIDEOS = "StorageKey:CONFIG_VIEWED_VIDEOS"

        const val BREAK_POINT = "StorageKey:BREAK_POINT"

        const val TRIAL_SHOW_DIALOG_DATE = "StorageKey:TRIAL_SHOW_DIALOG_DATE"
        const val TRIAL_TIME_UP_SHOW_DIALOG_DATE = "StorageKey:TRIAL_TIME_UP_SHOW_DIALOG_DATE"

        const val Session = "StorageKey:Session"
        const val FilterMonitorTarget = "StorageKey:FilterMonitorTarget"
        const val FilterSettings = "StorageKey:FilterSettings"
        const val FilterMonitorTargetType = "StorageKey:FilterMonitorTargetType"
        const val ScreenAlwaysOn = "StorageKey:ScreenAlwaysOn"
        const val MEDIA_ID_KEY = "StorageKey:MEDIA_ID_KEY"

    }

    /**
     * Each value is its own name after the prefix "BundleKey:".
     */
    object BundleKey {
        const val TITLE = "BundleKey:TITLE"
        const val Url = "BundleKey:Url"
        const val Data = "BundleKey:Data"
        const val IsGroupStock: String = "BundleKey:IsGroupStock"
        const val Article = "BundleKey:Article"
    }

    /**
     * The three codes are consecutive and distinct, so each activity result can be told apart by
     * its code.
     */
    object RequestCode {
        const val EditSuggestion = 9001
        const val PickImage = 9002
        const val ConfirmCropImageResult = 9003
    }

    object RemoteConfigKey
    {
        const val IapButtonControl = "IapButtonControl"
    }

    /**
     * These flags are vars shared by the whole process and can be changed at runtime. Only
     * allowGettingChatMessages starts as true.
     */
    object Debug {
        var allowDebugLog = false
        var isUseTestAuth = false
        var isPro = false
        var allowFakeQuote = false
        var allowGettingChatMessages = true
        const val TestAuthToken = "YOUR_TEST_AUTH_TOKEN"
        const val TestGuid = "YOUR_TEST_GUID"
        /**
         * This holds the same string as QuoteServerUrl.
         */
        const val QuoteServerTestUrl = "wss://www.stockapp.example:8088/"
    }
}
