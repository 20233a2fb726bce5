/*
 * Holds the shared settings for requests to the IIS services: a constant device type, the app id,
 * and the enums whose values fill each request's path, action and DtNo params. Request classes
 * implement DataInterface, which supplies the base URL and an Accept header and leaves the rest to
 * the implementer. A call usually pairs a Path with an Action, as GetYearlyDividendInfoRequest
 * pairs GETDTNODATA in both.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class IISRequest {
    companion object {
        /**
         * As a const it is inlined at each use site, so code compiled against it keeps this value.
         */
        const val deviceType = 2
        /**
         * This is read from APIClientManager.sharedManager when the companion is first
         * initialized. The manager's appID must therefore be set before anything touches
         * IISRequest.appId, and later changes to it are not seen.
         */
        val appId: Int  = APIClientManager.sharedManager.appID
    }

    /**
     * Members not given here come from BasicClient.DataInterface. Each concrete request supplies
     * its own path, params, body and deserializer, as the request classes here do.
     */
    interface DataInterface<T : Any> : BasicClient.DataInterface<T> {
        /**
         * Read on every access, unlike appId, so a changed baseUrl applies to later requests.
         */
        override val basePath: String
            get() = APIClientManager.sharedManager.baseUrl

        /**
         * Every IIS request asks for JSON; headers adds nothing unless a request overrides it.
         */
        override val baseHeaders: Map<String, String>
            get() = mapOf("Accept" to "application/json")

        override val headers: Map<String, String>?
            get() = null
    }

    /**
     * Each value is appended to basePath, so the Notification and Ocean service paths go to
     * the same host as MobileService.
     */
    enum class Path(val value: String) {
        LOGINCHECK("/MobileService/ashx/LoginCheck/LoginCheck.ashx"),
        MOBILECODE("/MobileService/ashx/MobileCode.ashx"),
        INSTANTTRADING("/MobileService/ashx/InstantTrading/InstantTrading.ashx"),
        GETDTNODATA("/MobileService/ashx/GetDtnoData.ashx"),
        GETCUSTOMGROUPANDLIST("/MobileService/ashx/CustomerGroup/CustomGroup.ashx"),
        IAP_CHECK("/MobileService/ashx/IAPCheck/IAPCheck.ashx"),
        StockNews("/MobileService/ashx/StockNews/StockNews.ashx"),
        MOBILE_PUSH("/MobileService/ashx/MobilePush.ashx"),
        MEDIA("/MobileService/ashx/Media/Media.ashx"),
        ACCESS_TOKEN("/MobileService/ashx/AccessToken.ashx"),
        /**
         * These routes end in the operation name itself, while the ashx handlers above are reached
         * together with an action param, as GetYearlyDividendInfoRequest shows.
         */
        ADD_NOTIFIED_ARRIVED_COUNT("/NotificationService/api/Notification/AddNotifiedArrivedCount"),
        ADD_NOTIFIED_CLICKED_COUNT("/NotificationService/api/Notification/AddNotifiedClickedCount"),
        GET_CHANNEL_INFO("/OceanService/api/GetChannel/GetChannelInfo"),
        INTERNATIONAL_TRADING("/MobileService/ashx/InstantTrading/InternationalTrading.ashx")
    }

    /**
     * Each value is sent verbatim as the action param, keeping the server's spelling and letter
     * case. Changing a string changes which operation the request names, while renaming the
     * constant does not.
     */
    enum class Action(val value: String) {
        GET_CUSTOM_GROUP_WITH_ORDER("getcustomgroupwithorder"),
        GETLOGINGUID("getloginguid"),
        FACEBOOKLOGIN("facebooklogin"),
        FORGETPASSWORD("forgetpassword"),
        REGISTERACCOUNT("registeraccount"),
        GET_MEDIA_INFO("getmediainfo"),
        ADD_ADVERTISING_ID("adddeviceidentification"),
        GET_ACCOUNT_INFO("getaccountinfo"),
        UPDATE_CUSOMT_GROUP_ORDER("updatecustomgrouporder"),
        CHANGE_NICKNAME("changenickname"),
        ANDROID_CHECK_RECEIPT("androidrecheckreceipt"),
        RECOVERY_PURCHASING("VerifyPurchaseHistory"),
        GETMEMBERPROFILE("getmemberprofile"),
        BIND_CELLPHONE("bindcellphone"),
        CHECK_CELLPHONE_BINDING_VERIFY_CODE("checkcellphonebindingverifycode"),
        GET_STOCK_PICTURE("getstockpicture"),
        GETAUTH("getauth"),
        IS_READY_PURCHASED("isreadypurchaseproduct"),
        CHANGE_USER_IMAGE("changeuserimage"),
        CREATEARTICLETOOCEAN("createarticletoocean"),
        GETCUSTOMGROUPANDLIST("getcustomgroupandlist"),
        UPDATECUSTOMLIST("updatecustomlist"),
        IS_INTRADAY("getisintraday"),
        GET_TARGETS_INSTANT_DATA("getnewtickinfo"),
        GETSTOCKINSTANTDATA("getstockinstantdata"),
        GET_INDEX_TICK_INFO("getindextickinfo"),
        GETDTNODATA("getdtnodata"),
        GETAFTERHOURSTIME("getafterhourstime"),
        SEARCHSTOCK("searchstock"),
        GetDailyHeadline("getdailyheadline"),
        StockRssArticles("getstockrssarticleswithfiltertype"),
        AddRssArticleClickCount("addrssarticleclickcount"),
        STOCKARTICLES("GetStockArticleList"),
        GETREPLYARTICLELIST("GetReplyArticleList"),
        CREATEARTICLE("CreateArticle"),
        REPLYARTICLE("ReplyArticle"),
        LIKEARTICLE("LikeArticle"),
        GETASKSTOCKTRENDAMOUNT("GetAskStockTendencyAmount"),
        ISTODAYASKEDSTOCKTREND("IsTodayAskedStockTendency"),
        ASKFORSTOCKTREND("AddAskStockTendnecyLog"),
        GETLATESTARTICLES("getforumlatestarticles"),
        GET_STOCK_LATEST_ARTICLES("getstocklatestarticles"),
        GET_STOCK_POPULAR_ARTICLES("getstockpopulararticles"),
        GET_CHANNEL_LATEST_ARTICLES("getchannellatestarticles"),
        GET_CHANNEL_POPULAR_ARTICLES("getchannelpopulararticles"),
        GETHOTTESTARTICLES("getforumpopulararticles"),
        ADDING_CUSTOM_GROUP("addcustomgroup"),
        DELETE_CUSTOM_GROUP("deletecustomgroup"),
        UPDATE_CUSTOM_GROUP_NAME("updatecustomgroupname"),
        GET_ANDROID_TRANSACTION_ID("getandroidtransactionid"),
        GET_PRODUCT_INFO("GetProductInfo"),
        UPDATE_IF_NEED_PUSH("updateisneedpush"),
        GET_MEDIA_LIST("GetMediaList"),
        GET_MEDIA_DETAIL("GetMediaDetail"),
        GET_MEDIA_PLAY_URL("getmediaplayurl"),
        GET_MEDIA_LIST_BY_APP_ID("getmedialistbyappid"),
        GET_LIVE_VIDEO_LIST("getlivevideolistbyappid"),
        GET_PAID_MEDIA_LIST("getpaidmedialistofmemberbyappid"),
        GET_ACCESS_TOKEN("getaccesstoken"),
        LOGOUT("logout"),
        START_TRIAL_TIMING("starttrialtiming"),
        PAUSE_TRIAL_TIMING("pausetrialtiming"),
        GET_MEMBER_BONUS("getmemberbonus"),
        GET_INTERNATIONAL_TICKS("getinternationalticks"),
        GET_SINGLE_ARTICLE("getsinglearticle"),
        LOGIN_REWARD("loginreward"),
        ENABLE_SERIAL_NUM("enableserialnum"),
    }

    /**
     * Each code is sent as the DtNo param to select the data set that the GetDtnoData handler
     * returns. YEARLY_DIVIDEND_INFO is the one GetYearlyDividendInfoRequest uses.
     */
    enum class DtNo(val code: Long) {
        FUTURES(4238973),
        WARRANT(4172929),
        DAY_TRADE(4172920),
        DAY_K(4006490),
        WEEK_K(4006503),
        DIVIDEND(4363046),
        ETF_DIVIDEND(6624424),
        EMILY_QUALIFIED_LIST(4468091),
        YEARLY_DIVIDEND_INFO(4325692),
        ALL_CODE_NAME(2106530),
        CHIP_STATUS(3750389),
        /**
         * This shares the code 4238973 with FUTURES, so both constants produce the same DtNo
         * param.
         */
        DAY_TRADE_AVAILABLE(4238973),
        EPS_NEAR_YEAR(5450453),
        EPS_NEAR_10_YEAR(5450293),
        EPS_NEAR_5S(6151741),
    }
}
