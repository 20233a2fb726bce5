// Stand-in for the MobileService and CMTalk .ashx handlers, the trial service and the notes service: each call is chosen by its action and works on the Store.
package standin

import okhttp3.mockwebserver.MockResponse
import standin.StandInServer.json
import java.util.UUID

object Ashx {
    private const val TRIAL_MS = 7 * 24 * 3600 * 1000L
    private val open = setOf("getloginguid", "facebooklogin", "registeraccount", "forgetpassword", "searchstock", "getallstickers", "getpopularstocks", "getnotesbytags")

    fun authFail(): MockResponse = json(mapOf("Error" to mapOf("Code" to 101, "Message" to "驗證失敗，請重新登入")))
    private fun error(code: Int, message: String) = json(mapOf("Error" to mapOf("Code" to code, "Message" to message)))
    private fun done(ok: Boolean = true) = json(mapOf("IsSuccess" to ok, "ResponseCode" to if (ok) 1 else 2, "ResponseMsg" to ""))

    fun handle(s: Store, c: Call): MockResponse {
        val file = c.path.substringAfterLast('/').lowercase()
        val cmTalk = c.path.startsWith("/CMTalk", true)
        val m = if (cmTalk) s.member(c["guid"]) else s.signedIn(c["guid"], c["authtoken"])
        if (m == null && c.action !in open && file != "mobilepush.ashx") return authFail()
        return when (file) {
            "logincheck.ashx" -> login(s, c, m)
            "mobilecode.ashx" -> if (c.action == "getpopularstocks") popular(s, c) else forum(s, c, m!!)
            "instanttrading.ashx", "internationaltrading.ashx" -> quotes(s, c)
            "customgroup.ashx" -> groups(s, c, m)
            "iapcheck.ashx" -> billing(s, c, m!!)
            "stocknews.ashx" -> news(s, c)
            "media.ashx" -> media(s, c, m!!)
            "accesstoken.ashx" -> json(mapOf("AccessToken" to s.signIn(m!!)))
            "notes.ashx" -> notes(s, c)
            "chatroom.ashx", "polling.ashx" -> talk(s, c)
            "mobilepush.ashx" -> done()
            else -> StandInServer.notFound()
        }
    }

    private fun auth(s: Store, m: Store.Member): Map<String, Any> {
        val now = System.currentTimeMillis()
        val (type, until) = when {
            m.paidUntil > now -> 1 to m.paidUntil
            else -> 0 to (if (m.trialStart > 0) m.trialStart + TRIAL_MS else now)
        }
        return mapOf("ResponseCode" to 1, "ResponseMsg" to "", "AuthType" to type, "AuthExpTime" to s.day("yyyy/MM/dd").format(until))
    }

    private fun trialLeft(m: Store.Member) = maxOf(0L, (m.trialStart + TRIAL_MS - System.currentTimeMillis()) / 1000)

    private fun login(s: Store, c: Call, m: Store.Member?): MockResponse = when (c.action) {
        "getloginguid" -> {
            val found = s.members.firstOrNull { it.account.equals(c["Account"], true) && it.passwordMd5 == c["Password"]?.lowercase() }
            if (found == null) json(mapOf("IsSuccess" to false, "ResponseCode" to 2, "ResponseMsg" to "帳號或密碼錯誤"))
            else json(mapOf("Guid" to found.guid, "AuthToken" to s.signIn(found), "IsSuccess" to true, "IsFirstLogin" to false,
                "MemberPk" to found.memberPk, "ResponseCode" to 1, "ResponseMsg" to "", "TrialRemainingSeconds" to trialLeft(found)))
        }
        "facebooklogin" -> json(mapOf("IsSuccess" to false, "ResponseCode" to 3, "ResponseMsg" to "Facebook 登入無法使用"))
        "registeraccount" -> {
            val account = c["Account"].orEmpty()
            if (account.isBlank() || s.members.any { it.account.equals(account, true) }) json(mapOf("ResponseCode" to 2))
            else {
                val channel = (s.channels.keys.maxOrNull() ?: 880000) + 1
                s.members += Store.Member(account, c["Password"].orEmpty().lowercase(), UUID.randomUUID().toString(),
                    (s.members.maxOf { it.memberPk }) + 1, account.substringBefore('@'), channel, "", System.currentTimeMillis() / 1000)
                s.channels[channel] = Store.Channel(channel, account.substringBefore('@'), 1, "", "", false)
                json(mapOf("ResponseCode" to 1))
            }
        }
        "forgetpassword" -> json(mapOf("ResponseCode" to if (s.members.any { it.account.equals(c["Account"], true) }) 1 else 2, "ResponseMsg" to ""))
        "logout" -> { s.tokens.remove(c["authtoken"]); done() }
        "checkauthlife" -> json(mapOf("IsLegal" to true, "IsNeedRenewMention" to false))
        "getaccountinfo" -> json(mapOf("Cellphone" to m!!.cellphone))
        "getmemberprofile" -> json(mapOf("ImagePath" to m!!.image, "NickName" to m.nickName, "Email" to m.account,
            "ChannelId" to m.channelId, "ChannelImage" to m.image, "FBImage" to "", "HasBindedFb" to false,
            "IsUseFbImage" to false, "RegisterTime" to m.registerTime))
        "getauth", "getappauth" -> json(auth(s, m!!))
        "changenickname" -> {
            val name = c["NickName"].orEmpty().trim()
            if (name.isNotEmpty()) { m!!.nickName = name; s.channels[m.channelId]?.name = name }
            json(mapOf("IsSuccess" to name.isNotEmpty(), "NickName" to m!!.nickName))
        }
        "changeuserimage" -> {
            if ("image" in c.files.map { it.lowercase() }) m!!.image = "https://www.api-host.example/MemberImage/${m.memberPk}.jpg"
            json(mapOf("IsSuccess" to true, "ImagePath" to m!!.image))
        }
        "bindcellphone" -> {
            val phone = c["CountryCode"].orEmpty() + c["Cellphone"].orEmpty()
            if (s.members.any { it !== m && it.cellphone == phone }) error(5, "此手機號碼已綁定")
            else { m!!.cellphone = phone; json(mapOf("IsSuccess" to true, "Cellphone" to phone)) }
        }
        "checkcellphonebindingverifycode" -> done(m!!.cellphone == c["CountryCode"].orEmpty() + c["Cellphone"].orEmpty())
        "adddeviceidentification", "pausetrialtiming", "updateisneedpush" -> done()
        "enableserialnum" -> json(mapOf("IsSuccess" to false, "ResponseCode" to 2, "ResponseMsg" to "序號無效"))
        "getmemberbonus" -> json(mapOf("Bonus" to s.articles.filter { it.author == m!!.channelId && !it.deleted }.sumOf { it.likes.size }))
        "starttrialtiming" -> {
            if (m!!.trialStart == 0L) m.trialStart = System.currentTimeMillis()
            json(mapOf("CanTrial" to (trialLeft(m) > 0), "TrialRemainingSeconds" to trialLeft(m)))
        }
        else -> error(102, "unknown action ${c.action}")
    }

    /** The trial service counts the same seven days as starttrialtiming. */
    fun trial(s: Store, c: Call): MockResponse {
        val m = s.member(c["Guid"]) ?: return authFail()
        val path = c.path.lowercase()
        if (path.endsWith("usetrial") && m.trialStart == 0L) m.trialStart = System.currentTimeMillis()
        return when {
            path.endsWith("usetrial") -> json(mapOf("hasTrialAuth" to (trialLeft(m) > 0)))
            path.endsWith("getremainingtimes") -> json(mapOf("remainingTimes" to if (m.trialStart == 0L) 1 else 0))
            else -> json(mapOf("timeRemaining" to if (m.trialStart == 0L) TRIAL_MS / 1000 else trialLeft(m)))
        }
    }

    /** Popular stocks are the listed ones ranked by their last volume; the store holds market type 0 (Taiwan) only. */
    private fun popular(s: Store, c: Call) = json(mapOf("Stocks" to s.stocks.values.filter { !it.index && c.int("MarketType") == 0 }
        .sortedByDescending { it.last.volume }.take(c.int("Count", 6))
        .mapIndexed { i, k -> mapOf("Key" to k.id, "Name" to k.name, "Ranking" to i + 1) }, "UpdatedInSeconds" to 600))

    private fun forum(s: Store, c: Call, m: Store.Member): MockResponse {
        val live = s.articles.filter { !it.deleted }
        val heads = live.filter { it.replyTo == null }.sortedByDescending { it.id }
        val open = heads.filter(s::openToAll)
        fun page(list: List<Store.Article>, base: Long, count: Int) =
            list.filter { base <= 0 || it.id < base }.take(if (count > 0) count else 20)
        fun articles(list: List<Store.Article>) = json(mapOf("Articles" to list.map { Ocean.render(s, it, m) }))
        val count = c.int("fetchCount", c.int("fetchsize"))
        val popular = heads.sortedByDescending { it.likes.size * 10 + live.count { r -> r.replyTo == it.id } }
        val openPopular = popular.filter { it in open }
        return when (c.action) {
            "getforumlatestarticles" -> articles(page(open, c.long("baseArticleId"), count))
            "getforumpopulararticles" -> articles(openPopular.drop(c.int("skipCount")).take(count))
            "getstockarticlelist" -> articles(page(open.filter { c["stockId"] in it.stocks }, c.long("articleId"), count))
            "getstocklatestarticles" -> articles(page(open.filter { it.stocks.any { k -> k in c.list("StockIdList") } }, c.long("BaseArticleId"), count))
            "getstockpopulararticles" -> articles(openPopular.filter { it.stocks.any { k -> k in c.list("StockIdList") } }.drop(c.int("SkipCount")).take(count))
            "getchannellatestarticles" -> articles(page(heads.filter { it.channel.toString() in c.list("ChannelIdList") }, c.long("BaseArticleId"), count))
            "getchannelpopulararticles" -> articles(popular.filter { it.channel.toString() in c.list("ChannelIdList") }.drop(c.int("SkipCount")).take(count))
            "getreplyarticlelist" -> articles(live.filter { it.replyTo == c.long("ArticleId") }.sortedBy { it.id })
            // The whole body is the article (GetSingleArticleRequest), with its replies under ReplyList (SingleArticleWithError).
            "getsinglearticle" -> live.firstOrNull { it.id == c.long("ArticleId") }?.let { a -> json(Ocean.render(s, a, m) +
                ("ReplyList" to live.filter { it.replyTo == a.id }.sortedBy { it.id }.map { Ocean.render(s, it, m, false) })) } ?: error(404, "文章不存在")
            "createarticle", "replyarticle" -> {
                val reply = if (c.action == "replyarticle") c.long("ArticleId") else null
                if (reply != null && live.none { it.id == reply }) return error(404, "文章不存在")
                if (c["Content"].isNullOrBlank()) return json(mapOf("ResponseCode" to 2, "IsSuccess" to false))
                val stocks = (listOfNotNull(c["StockId"]) + c.list("MentionTags").map { it.substringBefore(':') }).distinct()
                val club = c["ClubChannelId"]?.toLongOrNull()
                val author = if (c["IsUseClubToPost"] == "true" || c["IsUseClubToReply"] == "true") club ?: m.channelId else m.channelId
                val article = Store.Article(s.nextArticleId(), author, c["Title"].orEmpty(), c["Content"]!!,
                    System.currentTimeMillis() / 1000, stocks, reply, club, if ("Image" in c.files) "https://www.api-host.example/ArticleImage/${s.nextArticleId()}.jpg" else "")
                s.articles += article
                json(mapOf("ArticleId" to article.id, "NewArticleId" to article.id, "ResponseCode" to 0, "IsSuccess" to true))
            }
            // A like is kept once: the app adds one on each success, so a second like of the same article is refused.
            "likearticle" -> live.firstOrNull { it.id == c.long("ArticleId") }?.let {
                val added = it.likes.add(m.channelId)
                json(mapOf("IsSuccess" to added, "ResponseCode" to if (added) 1 else 2, "LikeCount" to it.likes.size))
            } ?: error(404, "文章不存在")
            "getaskstocktendencyamount" -> json(mapOf("Amount" to s.askedTrend[c["StockId"]].orEmpty().size))
            "istodayaskedstocktendency" -> json(mapOf("IsAsked" to (m.guid in s.askedTrend[c["StockId"]].orEmpty())))
            "addaskstocktendnecylog" -> json(mapOf("IsSuccess" to s.askedTrend.getOrPut(c["StockId"].orEmpty()) { mutableSetOf() }.add(m.guid)))
            "getstockpicture" -> json(mapOf("Image" to "https://www.stockchart.example/follow/cmstatic/t/images/stock/dayline/${c["stockid"]}.png"))
            "createarticletoocean" -> {
                s.articles += Store.Article(s.nextArticleId(), m.channelId, "意見回饋", c["Content"].orEmpty(),
                    System.currentTimeMillis() / 1000, emptyList(), null, null).apply { deleted = true }
                json(mapOf("ResponseCode" to 1, "ResponseMsg" to ""))
            }
            else -> error(102, "unknown action ${c.action}")
        }
    }

    /**
     * Quotes of the day's minutes (Tables.intraday) with the indices' up and down counts from the Store; the market is open or closed
     * by Taiwan's trading hours. The status code is the number of minutes sent: a poll that already holds them all waits a few
     * seconds before the answer, as a long poll does.
     */
    private fun quotes(s: Store, c: Call): MockResponse {
        val keys = c.list("commkeys").ifEmpty { c.list("commkey") }.mapNotNull { s.stocks[it] }
        val open = Tables.isOpen(s)
        fun tick(k: Store.Stock) = Tables.intraday(s, k).let { day ->
            var amount = 0.0
            var lots = 0L
            val close = day.last().close
            mapOf("Commkey" to k.id, "StatusCode" to day.size, "DealPrice" to close, "SalePr" to close,
                "RefPrice" to k.prev.close, "RefPr" to k.prev.close, "PriceChange" to Store.round2(close - k.prev.close),
                "QuoteChange" to Store.round2((close - k.prev.close) / k.prev.close * 100), "TotalVolume" to day.sumOf { it.volume },
                "TotalQty" to day.sumOf { it.volume }, "SingleVolume" to day.last().volume, "LimitDown" to Store.round2(k.prev.close * 0.9),
                "LimitUp" to Store.round2(k.prev.close * 1.1), "PackageDataType" to 1, "TickTime" to day.last().time,
                "BuyOrSell" to 0, "OpenPrice" to day[0].open, "HighestPrice" to day.maxOf { it.high }, "CeilingPrice" to day.maxOf { it.high },
                "LowestPrice" to day.minOf { it.low }, "InvestorStatus" to 0,
                "UpQty" to (s.market[k.id]?.get("up")?.asInt ?: 0), "DownQty" to (s.market[k.id]?.get("down")?.asInt ?: 0),
                "ChartData" to day.map {
                    amount += it.close * it.volume
                    lots += it.volume
                    mapOf("Time" to it.time, "OpenPrice" to it.open, "HighestPrice" to it.high, "LowestPrice" to it.low,
                        "ClosePrice" to it.close, "AveragePrice" to Store.round2(amount / lots), "Volumn" to it.volume)
                })
        }
        fun polled(answer: MockResponse, ticks: List<Map<String, Any>>) = answer.apply {
            if (open && c["statusCodes"] == ticks.joinToString(",") { it["StatusCode"].toString() }) setHeadersDelay(5, java.util.concurrent.TimeUnit.SECONDS)
        }
        return when (c.action) {
            "getafterhourstime" -> json(mapOf("Date" to s.day("yyyy-MM-dd'T'HH:mm:ss").format(s.stocks.values.first().last.date.time)))
            "getisintraday" -> json(mapOf("IsIntraday" to open))
            "getstockinstantdata" -> s.stocks[c["commkey"]]?.let { k ->
                val t = tick(k)
                val close = t["DealPrice"] as Double
                polled(json(t + mapOf("MarketTime" to t["TickTime"], "ClosePrice" to close, "PrevClose" to k.prev.close,
                    "TickQty" to t["SingleVolume"], "BidQty" to 0, "AskQty" to 0, "IsCloseMarket" to !open, "IsSuccess" to true,
                    "ResponseCode" to 0) + (1..5).flatMap { i -> listOf("BuyPr$i" to Store.round2(close - i * 0.5), "BuyQty$i" to 10 * i,
                    "SellPr$i" to Store.round2(close + i * 0.5), "SellQty$i" to 10 * i) }), listOf(t))
            } ?: error(104, "查無此商品")
            "getinternationalticks" -> json(mapOf("IsSuccess" to false, "ResponseCode" to 104, "ResponseMsg" to "無國際行情", "StatusCode" to 0))
            else -> keys.map(::tick).let { ticks ->
                polled(json(mapOf("IsMarketClosed" to !open, "IsSuccess" to true, "ResponseCode" to 0, "ResponseMsg" to "", "TickInfoSet" to ticks)), ticks)
            }
        }
    }

    private fun groups(s: Store, c: Call, m: Store.Member?): MockResponse {
        if (c.action == "searchstock") {
            val q = c["Querykey"].orEmpty()
            return json(s.stocks.values.filter { q.isNotEmpty() && (it.id.startsWith(q) || q in it.name) }
                .map { mapOf("Key" to it.id, "Value" to it.name) })
        }
        val mine = s.groups.filter { it.guid == m!!.guid }
        fun group(no: Int) = mine.firstOrNull { it.docNo == no }
        return when (c.action) {
            "getcustomgroupandlist", "getcustomgroupwithorder" -> json(mapOf("Group" to mine.sortedBy { it.order }
                .map { mapOf("DocNo" to it.docNo, "DocName" to it.docName, "ItemList" to it.items, "Order" to it.order) }))
            "updatecustomlist" -> group(c.int("docno"))?.let { g ->
                g.items = c["list"].orEmpty().split(';').filter { it.isNotBlank() }
                c["docname"]?.takeIf { it.isNotBlank() }?.let { g.docName = it }
                done()
            } ?: done(false)
            "addcustomgroup" -> {
                val g = Store.Group(m!!.guid, (s.groups.maxOfOrNull { it.docNo } ?: 0) + 1, c["docName"].orEmpty(), emptyList(),
                    (mine.maxOfOrNull { it.order } ?: 0) + 1)
                s.groups += g
                json(mapOf("DocNo" to g.docNo, "DocName" to g.docName))
            }
            "deletecustomgroup" -> done(group(c.int("docNo"))?.let { s.groups.remove(it) } ?: false)
            "updatecustomgroupname" -> group(c.int("docNo"))?.let { it.docName = c["docName"].orEmpty(); done() } ?: done(false)
            "updatecustomgrouporder" -> {
                Regex("\"?(\\d+)\"?\\s*:\\s*(\\d+)").findAll(c["ordermap"].orEmpty()).forEach {
                    group(it.groupValues[1].toInt())?.order = it.groupValues[2].toInt()
                }
                done()
            }
            else -> error(102, "unknown action ${c.action}")
        }
    }

    /** Store purchases can't be made here: products are listed, but receipts and restores are never accepted. */
    private fun billing(s: Store, c: Call, m: Store.Member): MockResponse = when (c.action) {
        "getproductinfo" -> json(mapOf("ProductInfos" to s.products.filter { it["ProductType"].asInt == c.int("productType", it["ProductType"].asInt) }.map { it.deepCopy().apply {
            addProperty("AppId", 30); addProperty("Device", 2); addProperty("PackageName", "com.privovio.laochien") } }))
        "getandroidtransactionid" -> json(mapOf("TransactionId" to UUID.randomUUID().toString(), "ResponseCode" to 1))
        "isreadypurchaseproduct" -> json(mapOf("IsReadyPurchase" to true, "ResponseCode" to 1, "ResponseMsg" to ""))
        "verifypurchasehistory" -> json(auth(s, m) + mapOf("ResponseCode" to 20001, "ResponseMsg" to "查無購買紀錄"))
        else -> json(mapOf("IsSuccess" to false, "ResponseCode" to 20002, "ResponseMsg" to "收據驗證失敗"))
    }

    private fun news(s: Store, c: Call): MockResponse = when (c.action) {
        "addrssarticleclickcount" -> done()
        else -> {
            val stock = c["stockId"]
            val list = s.articles.filter { !it.deleted && it.replyTo == null && it.title.isNotEmpty() && (stock == null || stock in it.stocks) }
                .filter { c.long("baseArticleId") <= 0 || it.id < c.long("baseArticleId") }.sortedByDescending { it.id }
            json(mapOf("News" to list.take(c.int("fetchSize", 20)).map {
                mapOf("NewsId" to it.id, "ArticleId" to it.id, "Title" to it.title, "Content" to it.content, "Summary" to it.content,
                    "SourceName" to s.channelName(it.author), "PublishTime" to it.createTime, "CreateTime" to it.createTime, "Url" to "")
            }))
        }
    }

    private fun media(s: Store, c: Call, m: Store.Member): MockResponse {
        val paid = m.paidUntil > System.currentTimeMillis()
        // As the app's gate, a running trial counts as pro: paid media plays for paid and trial members.
        val access = paid || trialLeft(m) > 0
        fun free(o: com.google.gson.JsonObject) = o["ChargeType"].asInt == 0
        fun entry(o: com.google.gson.JsonObject) = o.deepCopy().apply {
            addProperty("Id", o["MediaId"].asLong); addProperty("IsFree", free(o)); addProperty("HasAuth", access || free(o))
            addProperty("ReleaseTime", o["CreateTime"].asLong * 1000); addProperty("RoomId", o["MediaId"].asInt)
            addProperty("StartTime", o["CreateTime"].asLong * 1000); addProperty("IsLive", o["Live"].asBoolean && o["CreateTime"].asLong * 1000 <= System.currentTimeMillis())
            addProperty("ImageUrl", ""); addProperty("Url", "")
        }
        val one = s.media.firstOrNull { it["MediaId"].asLong == c.long("mediaId") }
        val charge = c["chargeType"]?.toIntOrNull()
        fun page(list: List<com.google.gson.JsonObject>) = list.sortedByDescending { it["CreateTime"].asLong }
            .drop(c.int("skipCount")).take(c.int("fetchCount", 20)).map(::entry)
        return when (c.action) {
            "getmediainfo", "getmediadetail" -> one?.let { json(entry(it)) } ?: error(404, "影音不存在")
            "getmediaplayurl" -> when {
                one == null -> error(404, "影音不存在")
                !free(one) && !access -> json(mapOf("Url" to "", "url" to ""))
                else -> "https://www.api-host.example/Media/${one["MediaId"].asLong}.m3u8".let {
                    one.addProperty("ViewCount", one["ViewCount"].asInt + 1); json(mapOf("Url" to it, "url" to it))
                }
            }
            "getmedialistbyappid" -> json(page(s.media.filter { !it["Live"].asBoolean && (charge == null || charge == 0 || it["ChargeType"].asInt == charge) }))
            "getlivevideolistbyappid" -> json(page(s.media.filter { it["Live"].asBoolean }))
            "getpaidmedialistofmemberbyappid" -> json(if (paid) page(s.media.filter { it["ChargeType"].asInt != 0 }) else emptyList())
            "getmedialist" -> json(mapOf("MediaInfos" to s.media.map(::entry)))
            else -> error(102, "unknown action ${c.action}")
        }
    }

    /** Notes.ashx sends times in seconds; the notes service (/NotesService/) in milliseconds, as their readers take them. */
    fun notes(s: Store, c: Call): MockResponse {
        val unit = if (c.path.startsWith("/NotesService/", true)) 1000 else 1
        val tags = c.list("TagIds").ifEmpty { c.list("tags") }.mapNotNull { it.toIntOrNull() }
        val base = c.long("BaseNoteId", c.long("noteid"))
        return json(mapOf("Notes" to s.notes.filter { n -> tags.isEmpty() || n["Tags"].asJsonArray.any { it.asInt in tags } }
            .filter { base <= 0 || it["NoteId"].asLong < base }.sortedByDescending { it["NoteId"].asLong }
            .take(c.int("FetchSize", 20)).map { it.deepCopy().apply { remove("Tags"); addProperty("Image", ""); addProperty("ViewCount", 0)
                addProperty("CreateTime", it["CreateTime"].asLong * unit) } }))
    }

    /** The chat rooms are the club channels; their messages are the club's articles. Polling is told to stop. */
    private fun talk(s: Store, c: Call): MockResponse {
        fun message(a: Store.Article) = mapOf("MessageId" to a.id, "MessageType" to 1, "MemberPK" to a.author,
            "NickName" to s.channelName(a.author), "MemberImage" to "", "SpeakerType" to 0, "Message" to a.content,
            "LikeCount" to a.likes.size, "IsLiked" to false, "CreateTime" to a.createTime, "IsPrivate" to false)
        val room = c.long("RoomId")
        val messages = s.articles.filter { !it.deleted && (it.club == room || it.author == room) }.sortedBy { it.id }
        return when (c.action) {
            "getroomnewmsginfo" -> json(mapOf("IsStopPolling" to true, "IsSuccess" to true, "RoomInfos" to emptyList<Any>()))
            "getroombeginningmessagesv2" -> json(mapOf("RoomId" to room, "Description" to (s.channels[room]?.description ?: ""),
                "LiveUrl" to "", "RoomType" to 1, "IsJoin" to true, "IsVerify" to true, "VerifyStatus" to 1,
                "MemberCount" to s.clubMembers.keys.count { it.first == room }, "OnlineMemberCount" to 0, "Creator" to "",
                "Position" to 0, "StatusCode" to messages.size, "OfferDetail" to "", "TimeLeft" to 0,
                "AdditionalMessages" to emptyList<Any>(), "LastMessages" to messages.takeLast(20).map(::message)))
            "getoldmessage" -> json(mapOf("ReadMessages" to messages.filter { it.id < c.long("FirstMessageId") }.takeLast(20).map(::message)))
            "getallstickers" -> json(mapOf("Stickers" to emptyList<Any>()))
            "joinroom" -> json(mapOf("responseCode" to 1))
            "postmessage" -> {
                val m = s.member(c["guid"]) ?: return authFail()
                s.articles += Store.Article(s.nextArticleId(), m.channelId, "", c["Message"] ?: c["StickerUrl"].orEmpty(),
                    System.currentTimeMillis() / 1000, emptyList(), null, room)
                json(mapOf("ResponseCode" to 1))
            }
            "deletemessages" -> {
                val m = s.member(c["guid"]) ?: return authFail()
                val ids = c.list("MessageIds").mapNotNull { it.toLongOrNull() }
                messages.filter { it.id in ids && it.author == m.channelId }.forEach { it.deleted = true }
                json(mapOf("ResponseCode" to 1, "ResponseMsg" to ""))
            }
            "blockmember" -> json(mapOf("ResponseCode" to 1, "ResponseMsg" to ""))
            else -> error(102, "unknown action ${c.action}")
        }
    }
}
