/*
 * Wraps each backend endpoint the app uses in a method that builds a request object from its
 * arguments and passes it to one lazily built Client, returning an RxJava Observable of a Fuel
 * Result. Most methods are a single get, post or upload call. A few chain calls: the day K-chart
 * first fetches the after-hours date, asking for a stock trend re-reads the trend info afterwards,
 * and the trend info zips two requests into one value. The service is a singleton registered with
 * SharedManager; clear() drops it so the next access builds a fresh service with its own Client
 * and an empty list cache. Many streams are share()d so subscribers that overlap in time use one
 * upstream subscription.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.AccountInfo
import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.model.AskStockTrend
import android.liqi.com.library.cmoney.client.model.BindingCellPhoneResult
import android.liqi.com.library.cmoney.client.model.Blog
import android.liqi.com.library.cmoney.client.model.ChangeNicknameResult
import android.liqi.com.library.cmoney.client.model.ChangeUserImageResult
import android.liqi.com.library.cmoney.client.model.ChannelInfo
import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.model.DividendData
import android.liqi.com.library.cmoney.client.model.DtNo13962078
import android.liqi.com.library.cmoney.client.model.DtNo14713706
import android.liqi.com.library.cmoney.client.model.EmilyQualifiedItem
import android.liqi.com.library.cmoney.client.model.KChartData
import android.liqi.com.library.cmoney.client.model.LiveVideo
import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.model.MediaByAppId
import android.liqi.com.library.cmoney.client.model.MediaDetailInfo
import android.liqi.com.library.cmoney.client.model.MediaInfo
import android.liqi.com.library.cmoney.client.model.MediaRoughInfo
import android.liqi.com.library.cmoney.client.model.MonitorTarget
import android.liqi.com.library.cmoney.client.model.News
import android.liqi.com.library.cmoney.client.model.PaidMedia
import android.liqi.com.library.cmoney.client.model.PostArticleResponse
import android.liqi.com.library.cmoney.client.model.ProductInfo
import android.liqi.com.library.cmoney.client.model.ReadyPurchasedResponse
import android.liqi.com.library.cmoney.client.model.RecoveryPurchasingResult
import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.cmoney.client.model.TargetsInstantData
import android.liqi.com.library.cmoney.client.model.TopFive
import android.liqi.com.library.cmoney.client.model.YearlyDividendInfo
import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.ClassifyDescription
import android.liqi.com.library.cmoney.client.model.api.DateOrder
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.model.api.InternationalTickResult
import android.liqi.com.library.cmoney.client.model.api.KLineData
import android.liqi.com.library.cmoney.client.model.api.NetBuySell
import android.liqi.com.library.cmoney.client.model.api.ShareholdingRatioSummary
import android.liqi.com.library.cmoney.client.model.api.SimpleTicksResult
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.AccountInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.AddingCustomGroupRequest
import android.liqi.com.library.cmoney.client.service.requests.AskForStockTrendRequest
import android.liqi.com.library.cmoney.client.service.requests.BindingCellPhoneRequest
import android.liqi.com.library.cmoney.client.service.requests.ChangeUserImageRequest
import android.liqi.com.library.cmoney.client.service.requests.CheckAndroidReceiptRequest
import android.liqi.com.library.cmoney.client.service.requests.CheckBindingCellphoneVerifyCodeRequest
import android.liqi.com.library.cmoney.client.service.requests.CheckIsReadyPurchasedRequest
import android.liqi.com.library.cmoney.client.service.requests.Data6388894Request
import android.liqi.com.library.cmoney.client.service.requests.DeleteCustomGroupRequest
import android.liqi.com.library.cmoney.client.service.requests.DividendDataRequest
import android.liqi.com.library.cmoney.client.service.requests.ETFDividendDataRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAccessTokenRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAfterHoursRequest
import android.liqi.com.library.cmoney.client.service.requests.GetArticleInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAskStockTrendAmountRequest
import android.liqi.com.library.cmoney.client.service.requests.GetBlogsByTagRequest
import android.liqi.com.library.cmoney.client.service.requests.GetChannelInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetClassifyDescriptionsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetCustomGroupWithOrderRequest
import android.liqi.com.library.cmoney.client.service.requests.GetCustomTargetsGroupRequest
import android.liqi.com.library.cmoney.client.service.requests.GetDailyHeadlineRequest
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo10919380Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo13962078Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo14131190Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo14713706Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo2106530Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo3029257Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo3750389Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4029982Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4030055Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4160819Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4172860Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4238973Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo4305797Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5212396Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5212852Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5334393Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5450293Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5450453Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5456625Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5457255Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5707733Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5788900Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5788969Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5826558Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo5829139Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6151741Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6274632Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6344353Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6386207Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6386271Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6389661Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6389998Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6823529Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo6887074Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo7190600Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo7199121Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo8032584Request
import android.liqi.com.library.cmoney.client.service.requests.GetDtNo8114943Request
import android.liqi.com.library.cmoney.client.service.requests.GetEmilyQualifiedListRequest
import android.liqi.com.library.cmoney.client.service.requests.GetHistoricalKLineDataRequest
import android.liqi.com.library.cmoney.client.service.requests.GetInternationalChartRequest
import android.liqi.com.library.cmoney.client.service.requests.GetInternationalTickRequest
import android.liqi.com.library.cmoney.client.service.requests.GetKChartDataRequest
import android.liqi.com.library.cmoney.client.service.requests.GetLiveVideoByAppIdRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaDetailInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaListByAppIdRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaPlayUrlRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMediaRoughInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMemberBonusRequest
import android.liqi.com.library.cmoney.client.service.requests.GetMonitorTargetRequest
import android.liqi.com.library.cmoney.client.service.requests.GetNetBuyNetSellRequest
import android.liqi.com.library.cmoney.client.service.requests.GetPaidMediaRequest
import android.liqi.com.library.cmoney.client.service.requests.GetProductInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.GetReplyArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetShareHoldingRatioRequest
import android.liqi.com.library.cmoney.client.service.requests.GetSimpleTicksRequest
import android.liqi.com.library.cmoney.client.service.requests.GetSingleArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.GetStockDetailRequest
import android.liqi.com.library.cmoney.client.service.requests.GetStockNewsRequest
import android.liqi.com.library.cmoney.client.service.requests.GetTargetsInstantDataRequest
import android.liqi.com.library.cmoney.client.service.requests.GetTransactionIdRequest
import android.liqi.com.library.cmoney.client.service.requests.GetYearlyDividendInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import android.liqi.com.library.cmoney.client.service.requests.IsIntradayRequest
import android.liqi.com.library.cmoney.client.service.requests.IsTodayAskedStockTrendRequest
import android.liqi.com.library.cmoney.client.service.requests.LikeArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginRewardRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginRewardResponse
import android.liqi.com.library.cmoney.client.service.requests.ModifyNicknameRequest
import android.liqi.com.library.cmoney.client.service.requests.PollingMarketIndexInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.PostArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.RecoveryPurchasingRequest
import android.liqi.com.library.cmoney.client.service.requests.RequestIndexTickInfo
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.liqi.com.library.cmoney.client.service.requests.SearchStockRequest
import android.liqi.com.library.cmoney.client.service.requests.StockPictureRequest
import android.liqi.com.library.cmoney.client.service.requests.StockShortInfoRequest
import android.liqi.com.library.cmoney.client.service.requests.SuggestionRequest
import android.liqi.com.library.cmoney.client.service.requests.TopFiveRequest
import android.liqi.com.library.cmoney.client.service.requests.TrialPauseTimingRequest
import android.liqi.com.library.cmoney.client.service.requests.TrialStartTimingRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdateCustomGroupNameRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdateCustomGroupOrderRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdateCustomTargetGroupRequest
import android.liqi.com.library.cmoney.client.service.requests.UpdatePushPermissionRequest
import android.liqi.com.library.cmoney.client.service.requests.ViewStockNewsRequest
import android.liqi.com.library.cmoney.client.service.requests.dtno.GetDtNo6842953Request
import android.liqi.com.library.cmoney.client.service.requests.dtno.GetDtNo8826893Request
import android.liqi.com.library.extension.formatString
import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.EnumHelper

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.TreeMap

/**
 * Holds no per-call state beyond the Client and one optional list cache; each public method builds
 * its request from its arguments and returns the Client's Observable, sometimes reshaped with map,
 * flatMap, zip, observeOn or share.
 */
class MobileService private constructor() : SharedManager.SharedProtocol {

    companion object {
        /**
         * Null until the first getInstance() and again after clear(); only getInstance() and
         * clear() write it.
         */
        private var privateInstance: MobileService? = null

        /**
         * Chooses how getKChartData builds its request: DAY looks up the after-hours date first
         * and chains the chart request onto it, while WEEK posts the chart request at once.
         */
        enum class KChartType {
            DAY,
            WEEK
        }

        val instance: MobileService
            /**
             * The getter is renamed because its default JVM name, getInstance, would clash with
             * the getInstance() function below; Java callers reach the property as
             * sharedInstance().
             */
            @JvmName("sharedInstance") get() = getInstance()

        fun getInstance(): MobileService {
            // Builds the service only when none is held and registers each new one with
            // SharedManager. Repeated calls return the same object without registering it again.
            privateInstance = privateInstance ?: MobileService().also {
                SharedManager.instance.sharedInstances.add(it)
            }

            // Cannot be null here, because the line above has just assigned either the held
            // instance or a newly built one.
            return privateInstance!!
        }
    }

    /**
     * Built on the first request, not when the service is built, so a service that never sends
     * anything never creates a Client; a service built after clear() gets its own.
     */
    private val client: Client by lazy {
        Client()
    }

    /**
     * A GET with no arguments; the request object supplies everything it needs.
     */
    fun getAccountInfo(): Observable<Result<AccountInfo, FuelError>>  = client.get(AccountInfoRequest())

    /**
     * Takes the same country code and phone number as checkBindingCellPhoneVerifyCode below, which
     * adds only the verify code, so the same pair goes to both calls.
     */
    fun bindCellPhone(
        countryCode: String,
        phoneNumber: String): Observable<Result<BindingCellPhoneResult, FuelError>> =
        client.post(BindingCellPhoneRequest(countryCode, phoneNumber))

    fun checkBindingCellPhoneVerifyCode(
        countryCode: String,
        phoneNumber: String,
        verifyCode: String
    ): Observable<Result<Boolean, FuelError>> =
        client.post(CheckBindingCellphoneVerifyCodeRequest(countryCode, phoneNumber, verifyCode))

    /**
     * Posts one request for the stock with its status code and the caller's credentials; the
     * stream is not shared, so each subscriber sends its own request.
     */
    fun getTopFiveData(
        stockID: String,
        statusCode: Int,
        guid: String, authToken: String
    ): Observable<Result<TopFive, FuelError>> {

        val request = TopFiveRequest(stockID, statusCode, guid, authToken)

        return client.post(request)
    }

    /**
     * getStockFuturesSet, getStockWarrantSet and getStockDayTradeSet differ only in the
     * IISRequest.DtNo value given to StockShortInfoRequest; each yields a HashSet of strings, so a
     * caller can test membership of a code directly.
     */
    fun getStockFuturesSet(): Observable<Result<HashSet<String>, FuelError>> {
        val request = StockShortInfoRequest(IISRequest.DtNo.FUTURES)
        return client.post(request)
    }

    fun getStockWarrantSet(): Observable<Result<HashSet<String>, FuelError>> {
        val request = StockShortInfoRequest(IISRequest.DtNo.WARRANT)
        return client.post(request)
    }

    fun getStockDayTradeSet(): Observable<Result<HashSet<String>, FuelError>> {
        val request =
            StockShortInfoRequest(IISRequest.DtNo.DAY_TRADE)
        return client.post(request)
    }

    /**
     * share() lets subscribers that overlap in time use one upstream subscription, and so one post
     * of the suggestion, instead of one each.
     */
    fun sendSuggestion(
        content: String,
        appVersion: String,
        guid: String,
        authToken: String
    ): Observable<Result<ResponseCodeData, FuelError>> {
        val request = SuggestionRequest(content, appVersion, guid, authToken)
        return client.post(request).share()
    }

    /**
     * scope picks which articles GetArticleRequest reads; fetchCount goes to the request
     * unchecked, so zero or negative values are passed on as given.
     */
    fun getArticles(
        scope: GetArticleRequest.Scope,
        fetchCount: Int,
        guid: String, authToken: String
    ): Observable<Result<ArrayList<Article>, FuelError>> {

        val request = GetArticleRequest(scope, fetchCount, guid, authToken)

        return client.post(request).share()
    }

    /**
     * Unlike getArticles, this goes out as a GET and is not shared.
     */
    fun getSingleArticle(
        articleID: Int,
        guid: String, authToken: String
    ): Observable<Result<Article, FuelError>> {

        return client.get(GetSingleArticleRequest(articleID, guid, authToken))

    }

    /**
     * Stocks and Channels are two cases of GetArticleInfoRequest.GetFrom, so this method and
     * getArticlesFromChannels build the same request type and differ only in that case; only the
     * stock case carries a filter type.
     */
    fun getArticlesFromStockIds(
        stockIds: List<String>,
        sortType: GetArticleInfoRequest.ArticleSortType,
        filterType: GetArticleInfoRequest.ArticleFilterType,
        fetchCount: Int,
        isIncludeLimitedAskArticle: Boolean = false,
    ): Observable<Result<ArrayList<ArticleInfo>, FuelError>> {

        val request = GetArticleInfoRequest(
            GetArticleInfoRequest.GetFrom.Stocks(stockIds, filterType, sortType),
            fetchCount,
            isIncludeLimitedAskArticle)

        return client.post(request)
    }

    /**
     * Same request as the stock variant, but the Channels case takes only the sort type, and
     * channel IDs are Long where stock IDs are String.
     */
    fun getArticlesFromChannels(
        channelIds: List<Long>,
        sortType: GetArticleInfoRequest.ArticleSortType,
        fetchCount: Int,
        isIncludeLimitedAskArticle: Boolean = false,
    ): Observable<Result<ArrayList<ArticleInfo>, FuelError>> {

        val request = GetArticleInfoRequest(
            GetArticleInfoRequest.GetFrom.Channels(channelIds, sortType),
            fetchCount,
            isIncludeLimitedAskArticle)

        return client.post(request)
    }

    /**
     * Builds a reply post and reduces the answer to a Boolean: Success(true) for ResponseCode 0,
     * Success(false) for any other code, and Failure carrying the request's FuelError.
     */
    fun replyArticle(
        stockID: String,
        articleID: Int,
        content: String,
        guid: String, authToken: String,
        imagePath: String? = null
    ): Observable<Result<Boolean, FuelError>> {

        // The Config carries the optional local image path and the stock ID; the Reply scope
        // carries the article being answered.
        val request =
            PostArticleRequest(
                PostArticleRequest.Scope.Reply(articleID),
                content,
                PostArticleRequest.Config().also {
                    it.localImagePath = imagePath
                    it.stockId = stockID
                })

        // A non-null multipartBody() means the request carries a multipart body, so it goes
        // through client.upload; when it is null the same request is posted plainly and shared.
        // Only the post branch is shared here.
        val response = request.multipartBody()?.let {
            client.upload(request)
        } ?: client.post(request).share()

        // Result.of runs postArticleSucceeded and wraps its Boolean; the failure branch re-wraps
        // the same error so the stream's value type changes from PostArticleResponse to Boolean.
        return response.map { value ->
            when (value) {
                is Result.Success -> Result.of { postArticleSucceeded(value.value) }
                is Result.Failure -> Result.error(value.error)
            }
        }
    }


    /**
     * Posts the article ID with credentials; the Boolean comes back from the request type
     * unchanged.
     */
    fun likeArticle(
        articleID: Int,
        guid: String, authToken: String
    ): Observable<Result<Boolean, FuelError>> {

        val request = LikeArticleRequest(articleID, guid, authToken)

        return client.post(request).share()
    }

    /**
     * Posts rather than GETs, unlike getSingleArticle, and is shared.
     */
    fun getReplyArticles(
        articleID: Int,
        guid: String, authToken: String
    ): Observable<Result<ArrayList<Article>, FuelError>> {

        val request = GetReplyArticleRequest(articleID, guid, authToken)

        return client.post(request).share()

    }

    /**
     * Same flow as replyArticle, but the scope is Create, so no article ID is sent; the Boolean is
     * true only for ResponseCode 0.
     */
    fun createArticle(
        stockID: String,
        content: String,
        guid: String, authToken: String,
        imagePath: String? = null
    ): Observable<Result<Boolean, FuelError>> {

        val request =
            PostArticleRequest(
                PostArticleRequest.Scope.Create(),
                content,
                PostArticleRequest.Config().also {
                    it.localImagePath = imagePath
                    it.stockId = stockID
                })

        val response = request.multipartBody()?.let {
            client.upload(request)
        } ?: client.post(request).share()

        return response.map { value ->
            when (value) {
                is Result.Success -> Result.of { postArticleSucceeded(value.value) }
                is Result.Failure -> Result.error(value.error)
            }
        }
    }

    /**
     * This overload takes a ready Config and returns the raw PostArticleResponse, leaving the
     * caller to read its responseCode. Both the upload and the post branch are shared here, unlike
     * the two Boolean versions.
     */
    fun createArticle(
        content: String,
        config: PostArticleRequest.Config
    ): Observable<Result<PostArticleResponse, FuelError>> {

        val request = PostArticleRequest(PostArticleRequest.Scope.Create(), content, config)

        val response = request.multipartBody()?.let {
            client.upload(request).share()
        } ?: client.post(request).share()

        return response
    }

    /**
     * Combines two answers about one stock, an Int and a Boolean, into one AskStockTrend, so
     * callers never see one without the other.
     */
    fun getAskStockTrendInfo(
        stockID: String,
        guid: String, authToken: String
    ): Observable<Result<AskStockTrend, FuelError>> {

        val amountRequest = GetAskStockTrendAmountRequest(stockID, guid, authToken)
        val todayAskedRequest = IsTodayAskedStockTrendRequest(stockID, guid, authToken)

        // Neither request is sent here; zip subscribes to both streams when the combined stream is
        // subscribed.
        val amountResponse = client.post(amountRequest)
        val todayAskedResponse = client.post(todayAskedRequest)

        // zip pairs the first emission of each stream, so the result appears only after both
        // answers arrive; if either stream completes without emitting, the combined stream
        // completes without a value. Result.of turns the error thrown by get() into a failure.
        return Observables.zip(amountResponse, todayAskedResponse).map { value ->
            Result.of<AskStockTrend, FuelError> { askStockTrendFrom(value) }
        }.share()

    }


    /**
     * checkISReadyPurchased, getTransactionId, getProductsInfo, sendAndroidReceipt and
     * recoveryPurchasing each post one request without chaining, and none of them is shared.
     */
    fun checkISReadyPurchased(): Observable<Result<ReadyPurchasedResponse, FuelError>> =
        client.post(CheckIsReadyPurchasedRequest())

    fun getTransactionId(): Observable<Result<String, FuelError>> =
        client.post(GetTransactionIdRequest())


    /**
     * productType is the only input; the server's list comes back as a read-only List.
     */
    fun getProductsInfo(productType: ProductInfo.CmoneyProductType): Observable<Result<List<ProductInfo>, FuelError>> =
        client.post(GetProductInfoRequest(productType))

    /**
     * The receipt string goes to the request as given; the answer is a Boolean.
     */
    fun sendAndroidReceipt(receipt: String): Observable<Result<Boolean, FuelError>> {

        val request = CheckAndroidReceiptRequest(receipt)
        return client.post(request)
    }

    /**
     * purchasingHistory may be null and is handed to the request as is.
     */
    fun recoveryPurchasing(purchasingHistory: String?): Observable<Result<RecoveryPurchasingResult, FuelError>> =
        client.post(RecoveryPurchasingRequest(purchasingHistory))

    /**
     * Posts the ask, then on success reads the trend info again and returns (true, info). If the
     * ask fails, the stream still emits a Success holding (false, null), so callers must read the
     * Boolean rather than wait for a Failure. A failure reading the info after a successful ask
     * does come out as Failure.
     */
    fun askForStockTrend(
        stockID: String,
        guid: String, authToken: String
    ): Observable<Result<Pair<Boolean, AskStockTrend?>, FuelError>> {

        val request = AskForStockTrendRequest(stockID, guid, authToken)

        return client.post(request).flatMap { value ->
            when (value) {
                is Result.Success -> {
                    // flatMap starts this second read only after the ask's result arrives, so both
                    // requests inside getAskStockTrendInfo are sent after the ask, not beside it.
                    getAskStockTrendInfo(stockID, guid, authToken).map { it2 ->
                        when (it2) {
                            is Result.Success -> Result.of { Pair(true, it2.value) }
                            is Result.Failure -> Result.error(it2.error)
                        }
                    }
                }
                is Result.Failure -> Observable.just(Result.of { Pair<Boolean, AskStockTrend?>(false, null) })
            }
        }.share()

    }

    /**
     * Posts with explicit credentials and is shared; getCustomGroupListWithOrder below is a GET
     * with no credentials and is not shared.
     */
    fun getCustomGroupList(
        guid: String,
        authToken: String
    ): Observable<Result<ArrayList<CustomTargets>, FuelError>> {
        val request = GetCustomTargetsGroupRequest(guid, authToken)
        return client.post(request).share()
    }

    fun getCustomGroupListWithOrder(): Observable<Result<ArrayList<CustomTargets>, FuelError>> {
        return client.get(GetCustomGroupWithOrderRequest())
    }

    /**
     * Sends the whole CustomTargets object in one shared request.
     */
    fun upDateCustomGroupList(
        guid: String, authToken: String,
        customTargets: CustomTargets
    ): Observable<Result<Boolean, FuelError>> {

        val request = UpdateCustomTargetGroupRequest(guid, authToken, customTargets)

        return client.post(request).share()
    }

    /**
     * addingCustomGroup returns the created CustomTargets, while the next three return only a
     * Boolean; delete and rename address a group by docNo, and reorder sends the full list.
     */
    fun addingCustomGroup(name: String): Observable<Result<CustomTargets, FuelError>> {
        return client.post(AddingCustomGroupRequest(name))
    }

    fun deleteCustomGroup(docNo: Int): Observable<Result<Boolean, FuelError>> {
        return client.post(DeleteCustomGroupRequest(docNo))
    }

    fun updateCustomGroupName(docNo: Int, docName: String): Observable<Result<Boolean, FuelError>> {
        return client.post(UpdateCustomGroupNameRequest(docNo, docName))
    }

    /**
     * The ArrayList is given to the request as it stands, so its order is the order sent.
     */
    fun updateCustomGroupOrder(customGroup: ArrayList<CustomTargets>): Observable<Result<Boolean, FuelError>> {
        return client.post(UpdateCustomGroupOrderRequest(customGroup))
    }

    /**
     * queryKey goes to the request unchanged; an empty or blank key is not filtered out here.
     */
    fun searchStockRequest(queryKey: String): Observable<Result<List<SearchResultItem>, FuelError>> {
        val request = SearchStockRequest(queryKey)
        return client.post(request).share()
    }

    /**
     * observeOn(Schedulers.computation()) comes before share(), so every subscriber receives each
     * result on a computation thread and must switch threads itself for UI work.
     */
    fun getTargetInstantData(
        guid: String,
        authToken: String, targetsInstantData: TargetsInstantData
    ): Observable<Result<TargetsInstantData, FuelError>> {

        // The TargetsInstantData passed in is both the input of the request and the type of the
        // result.
        val request = GetTargetsInstantDataRequest(guid, authToken, targetsInstantData)

        return client.post(request).observeOn(Schedulers.computation()).share()
    }

    /**
     * guid and authToken may be null here, unlike most article calls, and are passed through as
     * given.
     */
    fun getDividendData(
        guid: String?, authToken: String?
    ): Observable<Result<HashMap<String, DividendData>, FuelError>> =
        client.post(DividendDataRequest(guid, authToken))

    /**
     * Returns a map keyed by String; getDtNo14713706 below takes no credentials at all.
     */
    fun getDtNo13962078(guid: String?, authToken: String?)
        : Observable<Result<HashMap<String, DtNo13962078>, FuelError>> =
        client.get(GetDtNo13962078Request(guid, authToken))

    fun getDtNo14713706()
        : Observable<Result<HashMap<String, DtNo14713706>, FuelError>> =
        client.get(GetDtNo14713706Request())

    /**
     * Posts with no credentials and yields the same map type as getDividendData.
     */
    fun getETFDividendData(): Observable<Result<HashMap<String, DividendData>, FuelError>> =
        client.post(ETFDividendDataRequest())

    /**
     * The request takes fetchCount before skipCount, while getPaidMediaList and
     * getMediaListByAppId below take skipCount first, so argument order must be checked when
     * switching between them.
     */
    fun fetchLiveVideoList(
        fetchCount: Int,
        skipCount: Int
    ): Observable<Result<List<LiveVideo>, FuelError>> =
        client.get(GetLiveVideoByAppIdRequest(fetchCount, skipCount))

    /**
     * The appId default reads IISRequest.appId at each call that omits the argument, not once when
     * the service is built.
     */
    fun getMediaPlayUrl(
        id: Long,
        appId: Int = IISRequest.appId
    ): Observable<Result<String, FuelError>> =
        client.get(GetMediaPlayUrlRequest(id, appId))

    /**
     * A GET by media ID with no credentials.
     */
    fun getMediaInfo(id: Long): Observable<Result<MediaInfo, FuelError>> =
        client.get(GetMediaInfoRequest(id))

    /**
     * Returns a chained stream for DAY and a direct one for WEEK; both are shared.
     */
    fun getKChartData(
        stockID: String,
        kChartType: KChartType,
        guid: String, authToken: String
    ): Observable<Result<ArrayList<KChartData>, FuelError>> = when (kChartType) {
        // DAY first fetches the after-hours date and builds the day-K request from it; a failed
        // lookup emits that FuelError as a Failure, and no chart request is sent.
        KChartType.DAY -> client.post(GetAfterHoursRequest(guid, authToken)).flatMap { getAfterHoursResponse ->
            when (getAfterHoursResponse) {
                is Result.Success -> {
                    // formatString("yyyyMMdd") turns the looked-up value into an eight-digit year,
                    // month and day string, the form DayK receives along with the stock ID.
                    return@flatMap client.post(GetKChartDataRequest(
                        GetKChartDataRequest.KChartDataParams.DayK(getAfterHoursResponse.value.formatString("yyyyMMdd"), stockID),
                        guid,
                        authToken))
                }
                is Result.Failure -> Observable.just(Result.error(getAfterHoursResponse.error))
            }
        }.share()

        // WEEK needs no date, so only one request is made.
        KChartType.WEEK -> {
            val request =
                GetKChartDataRequest(GetKChartDataRequest.KChartDataParams.WeekK(stockID), guid, authToken)
            client.post(request).share()
        }
    }

    /**
     * The SymbolStockDetail passed in is sent, and a SymbolStockDetail comes back; credentials may
     * be null.
     */
    fun getSymbolStockDetail(
        stockDetail: SymbolStockDetail,
        guid: String?, authToken: String?
    ): Observable<Result<SymbolStockDetail, FuelError>> {

        val request = GetStockDetailRequest(stockDetail, guid, authToken)
        return client.post(request)
    }

    /**
     * The parameter names differ from the request fields: startFromNoteID fills noteId. Keep that
     * mapping if any of them is renamed.
     */
    fun getBlogsByTags(
        tags: List<Long>,
        fetchSize: Int? = null,
        fetchDay: Int? = null,
        startFromNoteID: Long? = null
    ): Observable<Result<ArrayList<Blog>, FuelError>> {
        // Named arguments put each value on the right field although the request's order differs
        // from this method's; null fetchSize, fetchDay or start ID reach the request as null.
        val request = GetBlogsByTagRequest(
            tags = tags,
            noteId = startFromNoteID,
            fetchSize = fetchSize,
            fetchDay = fetchDay
        )
        return client.post(request).share()
    }

    /**
     * Shared GET whose credentials may be null; the map is keyed by String.
     */
    fun getEmilyQualifiedList(
        guid: String?,
        authToken: String?
    ): Observable<Result<HashMap<String, EmilyQualifiedItem>, FuelError>> =
        client.get(GetEmilyQualifiedListRequest(guid, authToken)).share()

    /**
     * fetchSize, baseArticleID and newsType go straight to the request; this method adds no paging
     * of its own.
     */
    fun getDailyHeadline(
        fetchSize: Int,
        baseArticleID: Int,
        newsType: GetDailyHeadlineRequest.NewsType,
        guid: String, authToken: String
    ): Observable<Result<ArrayList<News>, FuelError>> {

        val request =
            GetDailyHeadlineRequest(fetchSize, baseArticleID, newsType, guid, authToken)
        return client.post(request).share()
    }

    /**
     * Takes both the stock ID and its name because the code string below embeds both.
     */
    fun getStockNews(
        stockID: String,
        stockName: String,
        fetchSize: Int,
        beforeDays: Int,
        baseArticleID: Int,
        guid: String, authToken: String
    ): Observable<Result<ArrayList<News>, FuelError>> {
        // Wraps the ID and name in fixed parts: stockID "1234" and stockName "Abc" give
        // "1_1234|Abc,2,4_0". The name is inserted as given.
        val companyCode = "1_${stockID}|${stockName},2,4_0"

        // Date() is taken when this method runs, not at subscription, so a stream kept and
        // subscribed later still uses that earlier moment; the filter type is fixed to OR.
        val request = GetStockNewsRequest(
            stockID, fetchSize, companyCode, Date(), beforeDays, baseArticleID,
            GetStockNewsRequest.FilterType.OR,
            guid, authToken
        )
        return client.post(request).share()
    }

    /**
     * Posts the news ID with credentials; shared like the other news calls.
     */
    fun viewStockNews(
        newsID: Int,
        guid: String, authToken: String
    ): Observable<Result<Boolean, FuelError>> {
        val request = ViewStockNewsRequest(newsID, guid, authToken)
        return client.post(request).share()
    }

    /**
     * Shared GET for one stock; credentials may be null.
     */
    fun getYearlyDividendInfos(
        stockID: String,
        guid: String?, authToken: String?
    ): Observable<Result<ArrayList<YearlyDividendInfo>, FuelError>> =
        client.get(GetYearlyDividendInfoRequest(stockID, guid, authToken)).share()

    /**
     * The TreeMap result is ordered by its String keys, so iteration follows key order rather than
     * the order the server sent.
     */
    fun getHistoricalKLineData(
        stockID: String,
        range: EnumHelper.KLineTimeRange,
        guid: String?, authToken: String?
    ): Observable<Result<TreeMap<String, KLineData>, FuelError>> =
        client.get(GetHistoricalKLineDataRequest(stockID, range, guid, authToken)).share()

    /**
     * Posts the caller's map and gets a map of the same type back; here the map passed in is only
     * handed to the request.
     */
    fun getMarketIndexInfo(data: HashMap<String, MarketIndexInfo>): Observable<Result<HashMap<String, MarketIndexInfo>, FuelError>> =
        client.post(
            PollingMarketIndexInfoRequest(data)
        )

    /**
     * commonKeys and statusCodes are two lists given to the request as they are; this method does
     * not check that their lengths match.
     */
    fun requestIndexTickInfo(
        commonKeys: List<String>,
        statusCodes: List<String>
    ): Observable<Result<HashMap<String, MarketIndexInfo>, FuelError>> =
        client.post(
            RequestIndexTickInfo(commonKeys, statusCodes)
        )

    /**
     * Returns a TreeMap, so entries iterate in String key order; shared, with optional
     * credentials.
     */
    fun getShareHoldingRatio(
        stockID: String,
        guid: String?, authToken: String?
    ): Observable<Result<TreeMap<String, ShareholdingRatioSummary>, FuelError>> =
        client.get(
            GetShareHoldingRatioRequest(stockID, guid, authToken)
        ).share()

    /**
     * Same shape as getShareHoldingRatio: one stock, optional credentials, a key-ordered TreeMap,
     * shared.
     */
    fun getNetBuySell(
        stockID: String,
        guid: String?, authToken: String?
    ): Observable<Result<TreeMap<String, NetBuySell>, FuelError>> =
        client.get(GetNetBuyNetSellRequest(stockID, guid, authToken)).share()

    /**
     * Shared GET returning descriptions keyed by String.
     */
    fun getClassifyDescriptions(
        guid: String?,
        authToken: String?
    ): Observable<Result<HashMap<String, ClassifyDescription>, FuelError>> =
        client.get(GetClassifyDescriptionsRequest(guid, authToken)).share()

    /**
     * Posts the Boolean flag; not shared.
     */
    fun updatePushPermission(isNeedPush: Boolean): Observable<Result<Boolean, FuelError>> {
        val request = UpdatePushPermissionRequest(isNeedPush)
        return client.post(request)
    }

    /**
     * This and the three media calls below are GETs without credentials; none is shared.
     */
    fun getMediaRoughInfo(): Observable<Result<MutableList<MediaRoughInfo>, FuelError>> {
        val request = GetMediaRoughInfoRequest()
        return client.get(request)
    }

    fun getMediaDetailInfo(mediaId: Long): Observable<Result<MediaDetailInfo, FuelError>> {
        val request = GetMediaDetailInfoRequest(mediaId)
        return client.get(request)
    }

    /**
     * skipCount comes first here, the reverse of fetchLiveVideoList.
     */
    fun getPaidMediaList(
        skipCount: Int,
        fetchCount: Int
    ): Observable<Result<List<PaidMedia>, FuelError>> {
        val request = GetPaidMediaRequest(skipCount, fetchCount)
        return client.get(request)
    }

    /**
     * chargeType is passed on, and appId defaults to IISRequest.appId read at call time.
     */
    fun getMediaListByAppId(
        skipCount: Int,
        fetchCount: Int,
        chargeType: EnumHelper.ChargeType,
        appId: Int = IISRequest.appId
    ): Observable<Result<List<MediaByAppId>, FuelError>> {
        val request = GetMediaListByAppIdRequest(skipCount, fetchCount, chargeType, appId)
        return client.get(request)
    }

    /**
     * getDtNo2106530Set and getDtNo3750389Set post with no arguments and return lists of the
     * matching DtNoObject type.
     */
    fun getDtNo2106530Set(): Observable<Result<ArrayList<DtNoObject.Data2106530>, FuelError>> =
        client.post(GetDtNo2106530Request())

    fun getDtNo3750389Set(): Observable<Result<ArrayList<DtNoObject.Data3750389>, FuelError>> =
        client.post(GetDtNo3750389Request())

    /**
     * Takes ArrayList parameters, where requestIndexTickInfo takes List; both lists go into one
     * request.
     */
    fun getSimpleTicks(
        commonKeys: ArrayList<String>,
        statusCodes: ArrayList<String>
    ): Observable<Result<SimpleTicksResult, FuelError>> =
        client.post(GetSimpleTicksRequest(commonKeys, statusCodes))

    /**
     * Posts with no arguments, like the two Set calls above.
     */
    fun getDtNo4238973Set(): Observable<Result<ArrayList<DtNoObject.Data4238973>, FuelError>> =
        client.post(GetDtNo4238973Request())

    /**
     * This and the three GETs after it each take one code string and return a list typed by the
     * same number; none is shared.
     */
    fun getDtNo4160819(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data4160819>, FuelError>> =
        client.get(GetDtNo4160819Request(code))

    fun getDtNo4029982(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data4029982>, FuelError>> =
        client.get(GetDtNo4029982Request(code))

    fun getDtNo4030055(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data4030055>, FuelError>> =
        client.get(GetDtNo4030055Request(code))

    fun getDtNo4172860(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data4172860>, FuelError>> =
        client.get(GetDtNo4172860Request(code))

    /**
     * Returns the token as a plain String from a GET with no arguments.
     */
    fun getAccessToken(): Observable<Result<String, FuelError>> {
        return client.get(GetAccessTokenRequest())
    }

    /**
     * Sends the new nickname as a GET together with credentials.
     */
    fun changeNickname(
        nickname: String, guid: String,
        authToken: String
    ): Observable<Result<ChangeNicknameResult, FuelError>> {
        return client.get(ModifyNicknameRequest(nickname, guid, authToken))
    }

    /**
     * The file at filePath goes through client.upload; apart from article posts with a body, this
     * is the only upload here.
     */
    fun changeUserImage(
        filePath: String,
        guid: String, authToken: String
    ): Observable<Result<ChangeUserImageResult, FuelError>> {
        return client.upload(ChangeUserImageRequest.UpLoadFile(filePath, guid, authToken))
    }

    /**
     * Uses the UseFbImage case of ChangeUserImageRequest, which carries no file, so it is sent as
     * a GET.
     */
    fun changeUserImageWithFbImage(
        guid: String,
        authToken: String
    ): Observable<Result<ChangeUserImageResult, FuelError>> {
        return client.get(ChangeUserImageRequest.UseFbImage(guid, authToken))
    }

    /**
     * A Boolean from a GET with no arguments.
     */
    fun getIsInstraday(): Observable<Result<Boolean, FuelError>> {
        return client.get(IsIntradayRequest())
    }

    /**
     * pictureType selects which picture of the stock; the result is a String.
     */
    fun getStockPicture(
        stockId: String,
        pictureType: StockPictureRequest.PictureType
    ): Observable<Result<String, FuelError>> {
        return client.get(StockPictureRequest(stockId, pictureType))
    }

    /**
     * This call and getDtNo5450293 take non-null credentials, where other calls that carry
     * credentials accept null.
     */
    fun getDtNo5450453(guid: String, authToken: String): Observable<Result<ArrayList<DtNoObject.Data5450453>, FuelError>> {
        return client.get(GetDtNo5450453Request(guid ,authToken))
    }

    fun getDtNo5450293(stockID: String, guid: String, authToken: String): Observable<Result<ArrayList<DtNoObject.Data5450293>, FuelError>> {
        return client.get(GetDtNo5450293Request(stockID, guid, authToken))
    }

    /**
     * One code string in, a list out; not shared.
     */
    fun getDtNo5456625(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data5456625>, FuelError>> =
        client.get(GetDtNo5456625Request(code))

    /**
     * getDtNo6151741 and getDtNo6274632 are GETs with no arguments.
     */
    fun getDtNo6151741(): Observable<Result<ArrayList<DtNoObject.Data6151741>, FuelError>> {
        return client.get(GetDtNo6151741Request())
    }

    fun getDtNo6274632(): Observable<Result<ArrayList<DtNoObject.Data6274632>, FuelError>> {
        return client.get(GetDtNo6274632Request())
    }

    /**
     * range defaults to 60 when omitted and goes with chartType to Data6388894Request; this is a
     * post, while its neighbours are GETs.
     */
    fun getDtNo6388894(
        stockID: String,
        chartType: Data6388894Request.ChartType,
        range: Int = 60
    ): Observable<Result<List<DtNoObject.Data6388894>, FuelError>> =
        client.post(Data6388894Request(stockID, chartType, range))

    /**
     * A GET with no arguments.
     */
    fun getDtNo6823529(): Observable<Result<ArrayList<DtNoObject.Data6823529>, FuelError>> {
        return client.get(GetDtNo6823529Request())
    }

    /**
     * These four build GetMonitorTargetRequest and differ only in the number given; this one uses
     * the one-argument form, while the other three pass 2 as the second argument.
     */
    fun getDtNo6404622(): Observable<Result<ArrayList<MonitorTarget>, FuelError>> {
        return client.get(GetMonitorTargetRequest(6404622))
    }

    fun getDtNo6414415(): Observable<Result<ArrayList<MonitorTarget>, FuelError>> {
        return client.get(GetMonitorTargetRequest(6414415, 2))
    }

    fun getDtNo6414395(): Observable<Result<ArrayList<MonitorTarget>, FuelError>> {
        return client.get(GetMonitorTargetRequest(6414395, 2))
    }

    fun getDtNo6414408(): Observable<Result<ArrayList<MonitorTarget>, FuelError>> {
        return client.get(GetMonitorTargetRequest(6414408, 2))
    }

    /**
     * Called with no arguments, it asks for index code TWA00, 2 days and DESC order;
     * getDtNo5707733 below has the same defaults.
     */
    fun getDtNo3029257(
        indexCode: String ="TWA00",
        dataDays: Int = 2,
        dateOrder: DateOrder = DateOrder.DESC
    ): Observable<Result<ArrayList<DtNoObject.Data3029257>, FuelError>> {
        val request = GetDtNo3029257Request(indexCode, dataDays, dateOrder)
        return client.get(request)
    }

    /**
     * Same defaults and request shape as getDtNo3029257, with a different element type.
     */
    fun getDtNo5707733(
        indexCode: String = "TWA00",
        dataDays: Int = 2,
        dateOrder: DateOrder = DateOrder.DESC
    ): Observable<Result<ArrayList<DtNoObject.Data5707733>, FuelError>> {
        val request = GetDtNo5707733Request(indexCode, dataDays, dateOrder)
        return client.get(request)
    }

    /**
     * The default builder is built and needALL() is called afresh on each call that omits it;
     * callers wanting less pass their own NeedInfoBuilder.
     */
    fun getChannelInfo(
        channelId: Long,
        builder: GetChannelInfoRequest.NeedInfoBuilder = GetChannelInfoRequest.NeedInfoBuilder().needALL()
    ): Observable<Result<ChannelInfo, FuelError>> {
        val request = GetChannelInfoRequest(channelId = channelId, builder = builder)
        return client.post(request)
    }

    /**
     * This and the next five GETs each take one code string, except getDtNo5788900, which takes
     * none; none is shared.
     */
    fun getDtNo5334393(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data5334393>, FuelError>> =
        client.get(GetDtNo5334393Request(code))

    fun getDtNo5457255(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data5457255>, FuelError>> =
        client.get(GetDtNo5457255Request(code))

    fun getDtNo5788969(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data5788969>, FuelError>> =
        client.get(GetDtNo5788969Request(code))

    fun getDtNo4305797(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data4305797>, FuelError>> =
        client.get(GetDtNo4305797Request(code))

    fun getDtNo6344353(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data6344353>, FuelError>> =
        client.get(GetDtNo6344353Request(code))

    fun getDtNo5788900()
        : Observable<Result<ArrayList<DtNoObject.Data5788900>, FuelError>> =
        client.get(GetDtNo5788900Request())

    /**
     * getDtNo7190600 and getDtNo7199121 share the MarketIndexData element type; each takes one
     * assignID string.
     */
    fun getDtNo7190600(assignID: String): Observable<Result<ArrayList<DtNoObject.MarketIndexData>, FuelError>> {
        return client.get(GetDtNo7190600Request(assignID))
    }

    fun getDtNo7199121(assignID: String): Observable<Result<ArrayList<DtNoObject.MarketIndexData>, FuelError>> {
        return client.get(GetDtNo7199121Request(assignID))
    }

    /**
     * The calls from here to getDtNo5212852 each take an assignID and are GETs.
     */
    fun getDtNo6389998(assignID: String): Observable<Result<ArrayList<DtNoObject.Data6389998>, FuelError>> {
        return client.get(GetDtNo6389998Request(assignID))
    }

    fun getDtNo6386271(assignID: String): Observable<Result<ArrayList<DtNoObject.Data6386271>, FuelError>> {
        return client.get(GetDtNo6386271Request(assignID))
    }

    /**
     * fetchCount is passed beside assignID without any check here.
     */
    fun getDtNo6389661(
        assignID: String,
        fetchCount: Int
    ): Observable<Result<ArrayList<DtNoObject.Data6389661>, FuelError>> {
        return client.get(GetDtNo6389661Request(assignID, fetchCount))
    }

    fun getDtNo6386207(assignID: String): Observable<Result<ArrayList<DtNoObject.Data6386207>, FuelError>> {
        return client.get(GetDtNo6386207Request(assignID))
    }

    fun getDtNo5212852(assignID: String): Observable<Result<ArrayList<DtNoObject.Data5212852>, FuelError>> {
        return client.get(GetDtNo5212852Request(assignID))
    }

    /**
     * getDtNo10919380 and getDtNo14131190 each take one code string.
     */
    fun getDtNo10919380(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data10919380>, FuelError>> =
        client.get(GetDtNo10919380Request(code))
    fun getDtNo14131190(code: String)
        : Observable<Result<ArrayList<DtNoObject.Data14131190>, FuelError>> =
        client.get(GetDtNo14131190Request(code))

    /**
     * Filled only by getDtNo5212396 with cacheEnabled true, and lives as long as this service.
     * With caching on, the first call fetches and stores the list, and a later call emits it with
     * Observable.just and sends no request. A fetch giving an empty list or a failure stores an
     * empty list or null, so the next call fetches again. Calls with false always fetch and leave
     * the cache alone.
     */
    private var cachedDtNo5212396: ArrayList<DtNoObject.Data5212396>? = null

    // Serves the cached list when caching is enabled and the cache holds data
    fun getDtNo5212396(
        cacheEnabled: Boolean = false
    ): Observable<Result<ArrayList<DtNoObject.Data5212396>, FuelError>> =
        if (cacheEnabled && !cachedDtNo5212396.isNullOrEmpty()) Observable.just(Result.of { cachedDtNo5212396!! })
        else client.get(GetDtNo5212396Request()).doOnNext { result ->
            if (cacheEnabled) cachedDtNo5212396 = result.component1()
        }

    /**
     * The start call returns an Int and the pause call a Boolean; both post with no arguments.
     */
    fun trialStartTiming(): Observable<Result<Int, FuelError>> {
        return client.post(TrialStartTimingRequest())
    }

    fun trialPauseTiming(): Observable<Result<Boolean, FuelError>> {
        return client.post(TrialPauseTimingRequest())
    }

    /**
     * An Int from a GET with no arguments.
     */
    fun getMemberBonusRequest(): Observable<Result<Int, FuelError>> {
        return client.get(GetMemberBonusRequest())
    }

    /**
     * Takes one commonKey and one statusCode, unlike getSimpleTicks, which takes lists.
     */
    fun getInternationalTickRequest(commonKey: String, statusCode: String): Observable<Result<InternationalTickResult, FuelError>> {
        return client.post(GetInternationalTickRequest(commonKey, statusCode))
    }

    /**
     * This call and the dt-number posts below return an ApiResult around the list, so callers
     * unwrap two layers: the Fuel Result, then ApiResult.
     */
    fun getInternationalChartRequest(commKey: String, chartType: EnumHelper.KLineTimeRange): Observable<Result<ApiResult<ArrayList<DtNoObject.InternationalChart>>, FuelError>> {
        return client.post(GetInternationalChartRequest(commKey, chartType))
    }

    fun getDtNo5829139Request(commKey: String, length: Int): Observable<Result<ApiResult<ArrayList<DtNoObject.Data5829139>>, FuelError>> {
        return client.post(GetDtNo5829139Request(commKey, length))
    }

    /**
     * length defaults to 750 when omitted; getDtNo5829139Request has no default, so its length
     * must always be given.
     */
    fun getDtNo5826558Request(commKey: String, length: Int = 750): Observable<Result<ApiResult<ArrayList<DtNoObject.Data5826558>>, FuelError>> {
        return client.post(GetDtNo5826558Request(commKey, length))
    }

    fun getDtNo6887074Request(commKey: String): Observable<Result<ApiResult<ArrayList<DtNoObject.Data6887074>>, FuelError>> {
        return client.post(GetDtNo6887074Request(commKey))
    }

    /**
     * The requests for 6842953 and 8826893 come from the dtno subpackage and take no arguments.
     */
    fun getDtNo6842953Request(): Observable<Result<ApiResult<ArrayList<DtNoObject.Data6842953>>, FuelError>> {
        return client.post(GetDtNo6842953Request())
    }

    fun getDtNo8826893Request(): Observable<Result<ApiResult<ArrayList<DtNoObject.Data8826893>>, FuelError>> {
        return client.post(GetDtNo8826893Request())
    }

    /**
     * Posts with no arguments; the response type sits in the requests package beside its request.
     */
    fun loginReward(): Observable<Result<LoginRewardResponse, FuelError>> {
        return client.post(LoginRewardRequest())
    }

    /**
     * getDtNo8032584 and getDtNo8114943 take a code with optional credentials; GETs, not shared.
     */
    fun getDtNo8032584(code: String, guid: String?, authToken: String?): Observable<Result<ArrayList<DtNoObject.Data8032584>, FuelError>> {
        return client.get(GetDtNo8032584Request(code, guid, authToken))
    }

    fun getDtNo8114943(code: String, guid: String?, authToken: String?): Observable<Result<ArrayList<DtNoObject.Data8114943>, FuelError>> {
        return client.get(GetDtNo8114943Request(code, guid, authToken))
    }

    /**
     * Drops the singleton reference, so the next getInstance() builds and registers a new service
     * with a new Client and an empty cache; Observables already returned were built from the old
     * Client.
     */
    override fun clear() {
        privateInstance = null
    }
}

/**
 * The server answers ResponseCode 0 for a post it has taken.
 */
private fun postArticleSucceeded(value: PostArticleResponse): Boolean = value.responseCode == 0

/**
 * Either failed request fails the pair with its own error.
 */
private fun askStockTrendFrom(pair: Pair<Result<Int, FuelError>, Result<Boolean, FuelError>>): AskStockTrend =
    AskStockTrend(pair.first.get(), pair.second.get())
