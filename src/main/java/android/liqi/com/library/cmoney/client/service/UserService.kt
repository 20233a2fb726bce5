/*
 * Keeps the signed-in session in memory and stores the remembered account as JSON in
 * SharedPreferences. Login, profile and authorization calls go through a lazily built Client.
 * Their successful results are pushed into BehaviorSubjects, so any subscriber gets the latest
 * LoginData, UserProfile or auth state at once. The init block turns each LoginData into LOGIN or
 * LOGOUT on currentLoginStatus. Fire-and-forget subscriptions are collected in one
 * CompositeDisposable. clear() empties it and drops the singleton, so the next access builds a
 * fresh service.
 */
package android.liqi.com.library.cmoney.client.service

import android.content.SharedPreferences
import android.liqi.com.library.cmoney.client.model.AccountInfo
import android.liqi.com.library.cmoney.client.model.EnableSerialResult
import android.liqi.com.library.cmoney.client.model.LoginData
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.model.PasswordResetState
import android.liqi.com.library.cmoney.client.model.RegisterState
import android.liqi.com.library.cmoney.client.model.SavedAccount
import android.liqi.com.library.cmoney.client.model.UserAuthState
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.requests.ClearFCMTokenRequest
import android.liqi.com.library.cmoney.client.service.requests.EnableSerialNumRequest
import android.liqi.com.library.cmoney.client.service.requests.ForgetPasswordRequest
import android.liqi.com.library.cmoney.client.service.requests.GetAuthRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.cmoney.client.service.requests.RegisterRequest
import android.liqi.com.library.cmoney.client.service.requests.SendAdvertisingIdRequest
import android.liqi.com.library.cmoney.client.service.requests.UserProfileRequest
import android.liqi.com.library.cmoney.client.service.requests.updateAuth
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.manager.SharedManager

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.map
import com.github.kittinunf.result.success
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject


private val SharedPreferences.keyForSavedAccount: String
    get() {
        // Single preferences key under which the whole SavedAccount is kept as one JSON string.
        return "savedAccount"
    }

var SharedPreferences.savedAccount: SavedAccount?
    get() {

        val key = this.keyForSavedAccount
        // The setter writes an empty string for a null account, so both a missing key and an empty
        // value read back as null.
        val json: String = this.getString(key, "") ?: return null

        if (json.isEmpty()) {
            return null
        }

        // Gson rebuilds the account reflectively from the stored JSON.
        return Gson().fromJson(json, SavedAccount::class.java)
    }
    set(value) {
        // Clearing stores an empty string rather than removing the key; the getter treats that as
        // no account.
        var json = ""

        if (value != null) {
            json = Gson().toJson(value)
        }

        // apply() commits in the background, but later reads on this same SharedPreferences
        // instance already see the new value.
        this.edit().putString(this.keyForSavedAccount, json).apply()
    }

class UserService private constructor() : SharedManager.SharedProtocol {

    companion object {
        /**
         * Created on first access and reused until clear() sets it back to null.
         */
        private var private_instance: UserService? = null
        val instance: UserService
            /**
             * Java callers reach this getter as sharedInstance().
             */
            @JvmName("sharedInstance") get() {
                if (private_instance == null) {
                    private_instance = UserService()
                }
                return private_instance!!
            }

        fun getInstance(): UserService = instance

        const val TAG = "UserService"
    }

    var accountInfo: AccountInfo? = null

    /**
     * Empty is emitted on logout; State carries the authState produced by updateAuth after a
     * GetAuthRequest succeeds.
     */
    sealed class FinalAuthState {
        object Empty : FinalAuthState()
        class State(val authState: UserAuthState) : FinalAuthState()
    }

    internal var currentLoginType: LoginType? = null
    val userSubject = BehaviorSubject.create<UserProfile>()

    // 現在的登入狀態
    val currentLoginStatus = BehaviorSubject.createDefault(CurrentLoginStatus.LOGOUT)
    val requestedAuthStateSubject = io.reactivex.subjects.BehaviorSubject.create<FinalAuthState>()

    /**
     * Built on first use through the top-level createClient(), so creating the service does not
     * build a Client.
     */
    private val client: Client by lazy { createClient() }

    internal val loginDataSubject = io.reactivex.subjects.BehaviorSubject.create<LoginData>()
    private val sharedPreferences : SharedPreferences by lazy { createSharedPreferences() }

    private fun createSharedPreferences(): SharedPreferences = APIClientManager.sharedManager.preferences
    internal val disposable = CompositeDisposable()

    /**
     * Any LoginData whose loginState is SUCCESS yields LOGIN and every other state yields LOGOUT,
     * so the logout emission below flips currentLoginStatus back.
     */
    init {
        loginDataSubject.map {
            when (it.loginState) {
                LoginState.SUCCESS -> CurrentLoginStatus.LOGIN
                else -> CurrentLoginStatus.LOGOUT
            }
        }.subscribe {
            currentLoginStatus.onNext(it)
        }.addTo(disposable)
    }

    /**
     * Disposing the subscriptions also ends the init mapping, so this instance stops updating
     * currentLoginStatus.
     */
    override fun clear() {
        disposable.clear()
        private_instance = null
    }

    /**
     * Read from the latest LoginData, so guid and authToken become null once logout publishes its
     * empty LoginData.
     */
    val guid: String? get() {
        return loginDataSubject.value?.guid
    }

    val authToken: String? get() {
        return loginDataSubject.value?.authToken
    }

    val memberPK: Int? get() {
        return userSubject.value?.memberPK
    }

    val savedAccount: SavedAccount? get() {
        return sharedPreferences.savedAccount
    }
    /**
     * 目前的會員權限，沒有會員資料時為 Trial
     */
    val authState: UserAuthState get() {
        return userSubject.value?.authState ?: UserAuthState.Trial
    }

    fun setCMLoginLibrarySuccess(savedAccount: SavedAccount, userProfile: UserProfile? = null) {
        // The type is set to NormalLogin with an empty password so that save() takes its normal
        // branch and stores the given account unchanged.
        currentLoginType = LoginType.NormalLogin(savedAccount.email, "")
        this.save(savedAccount)
        // Publishes a synthetic successful LoginData with code 200, which drives
        // currentLoginStatus to LOGIN.
        this.loginDataSubject.onNext(LoginData(savedAccount.guid, savedAccount.authToken, 200, LoginState.SUCCESS))
        if (userProfile != null)
            userSubject.onNext(userProfile)
        else
            this.getMemberProfile(savedAccount.guid, savedAccount.authToken).subscribe().addTo(disposable)
        getAccountInfo()
    }

    fun login(loginType: LoginType): Observable<Result<LoginState, FuelError>> {
        val request = LoginRequest(loginType)

        // Every successful response is published, even a non-SUCCESS login state; the profile is
        // fetched only for SUCCESS with a non-empty guid and token.
        return client.post(request)
                .doOnNext {
                    it.success {
                        loginDataSubject.onNext(it)
                        if (it.loginState == LoginState.SUCCESS) {
                            val guid = it.guid
                            val authToken = it.authToken
                            if (guid != null && guid.isNotEmpty() && authToken != null && authToken.isNotEmpty()) {
                                getMemberProfile(guid, authToken).subscribe().addTo(disposable)
                            }
                        }
                    }
                    // Runs for failed responses too, so a failed attempt still replaces
                    // currentLoginType.
                    currentLoginType = loginType
                }
                .map {
                    it.map {
                        it.loginState
                    }
                }.share()
    }


    //保存帳號密碼
    fun save(account: SavedAccount) {
        // With a null type nothing is stored.
        if (currentLoginType is LoginType.NormalLogin) {
            sharedPreferences.savedAccount = account
        } else if (currentLoginType is LoginType.FBLogin) {
            // FB 登入時改存原本保存的帳號
            val oldAccount = sharedPreferences.savedAccount
            if (oldAccount != null) {
                // For FB logins the old email and password are kept, and only the third flag is
                // set to true.
                val account = SavedAccount(oldAccount.email, oldAccount.password, true)
                sharedPreferences.savedAccount = account
            }
        }
    }

    fun logout() {
        // The FCM-token request is fired and not awaited; logout continues at once.
        clearToken()

        val account = savedAccount

        if (account != null) {
            val newAccount = SavedAccount(account.email, account.password, true)

            when (currentLoginType) {
                is LoginType.NormalLogin -> sharedPreferences.savedAccount = newAccount
                is LoginType.FBLogin -> if (!account.isLogout)
                    sharedPreferences.savedAccount = newAccount
                null -> {}
            }
        }
        currentLoginType = null
        // Null guid and token with code -1 make guid and authToken read null and drive
        // currentLoginStatus to LOGOUT.
        loginDataSubject.onNext(LoginData(null, null, -1))
        requestedAuthStateSubject.onNext(FinalAuthState.Empty)
    }

    fun clearToken() {
        // The result is ignored; the empty consumer only triggers the request.
        client.get(ClearFCMTokenRequest()).subscribe {
        }.addTo(disposable)
    }

    fun forgetPassword(email: String): Observable<Result<PasswordResetState, FuelError>> {
        val request = ForgetPasswordRequest(email = email)

        return client.post(request)
                .share()
    }

    fun register(email: String, password: String): Observable<Result<RegisterState, FuelError>> {
        val request = RegisterRequest(email, password)

        return client.post(request)
                .share()
    }

    fun getMemberProfile(guid: String, authToken: String): Observable<Result<UserProfile, FuelError>> {
        val request = UserProfileRequest(guid, authToken)

        return client.post(request).doOnNext {
            it.success {
                userSubject.onNext(it)
                // Calling updateAuth after userSubject is filled makes it take its GetAuthRequest
                // branch instead of fetching the profile again.
                updateAuth(guid, authToken)
            }
        }
                .share()
    }

    fun getAccountInfo() {
        val mobileService = MobileService.instance
        mobileService.getAccountInfo()
                .subscribeOn(Schedulers.io())
                .subscribe {
                    it.success {
                        accountInfo = it
                    }
                }.addTo(disposable)
    }

    fun updateAuth(guid: String, authToken: String) {
        val userProfile = userSubject.value

        if (userProfile == null) {
            // With no profile yet, this fetches one, and that fetch calls updateAuth again once it
            // succeeds, this time on the GetAuthRequest path.
            getMemberProfile(guid, authToken).subscribe().addTo(disposable)
        } else {
            val request = GetAuthRequest(guid, authToken)
            client.post(request).subscribe {
                it.success {
                    // The cached profile is changed in place and the same object is emitted again,
                    // so holders of the earlier value see the change too.
                    userProfile.updateAuth(it)
                    userSubject.onNext(userProfile)
                    requestedAuthStateSubject.onNext(FinalAuthState.State(userProfile.authState))
                }
            }.addTo(disposable)
        }
    }

    fun sendAdvertisingId(adId:String? = null,guid:String? = null): Observable<Result<Boolean, FuelError>> {
        val client = client
        val request = SendAdvertisingIdRequest(adId,guid)
        // Unlike the other requests this Observable is not shared, so each subscription sends its
        // own request.
        return client.post(request)
    }

    fun enabledSerialNumber(key: String): Observable<Result<EnableSerialResult, FuelError>> {
        val guid = guid
        val authToken = authToken

        // Both values come from the latest LoginData; without a session the empty Observable
        // completes without emitting any result.
        return if (guid != null && authToken != null) {
            client.post(EnableSerialNumRequest(key, guid, authToken))
        } else {
            Observable.empty()
        }
    }
}

/**
 * Top-level factory used only by the lazy client property.
 */
internal fun createClient(): Client = Client()
