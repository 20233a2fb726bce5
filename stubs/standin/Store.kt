// Stand-in for the backends' data stores: stocks, prices, members, groups and the forum, loaded from store.json and changed by the calls.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToLong

class Store(json: JsonObject) {

    class Bar(val date: Calendar, val open: Double, val high: Double, val low: Double, val close: Double, val volume: Long,
              val foreign: Long, val trust: Long, val dealer: Long, val bigRatio: Double)

    class Stock(val id: String, val name: String, val industry: String, val shares: Long, val revenue: Long,
                val eps: Double, val margin: Double, val dividend: Double, val index: Boolean) {
        var bars: List<Bar> = emptyList()
        val last get() = bars.last()
        val prev get() = bars[bars.size - 2]
    }

    class Member(val account: String, var passwordMd5: String, val guid: String, val memberPk: Long, var nickName: String,
                 val channelId: Long, var cellphone: String, val registerTime: Long) {
        /** Epoch ms until which the member has paid; 0 is unpaid. Only tests change it. */
        @Volatile var paidUntil = 0L
        var trialStart = 0L
        var image = ""
    }

    class Group(val guid: String, val docNo: Int, var docName: String, var items: List<String>, var order: Int)

    class Article(val id: Long, val author: Long, val title: String, val content: String, val createTime: Long,
                  val stocks: List<String>, val replyTo: Long?, val club: Long?, val image: String = "") {
        val likes = mutableSetOf<Long>()
        val reports = mutableListOf<String>()
        var deleted = false
        /** The channel whose feed lists the article: the club it was posted to, else its author's own. */
        val channel get() = club ?: author
    }

    /** A paid club counts as members only its managers and the members paid in the store. */
    class Channel(val id: Long, var name: String, val type: Int, val description: String, val image: String, val club: Boolean,
                  val paid: Boolean = false)

    val zone: TimeZone = TimeZone.getTimeZone("Asia/Taipei")
    val stocks = LinkedHashMap<String, Stock>()
    val brokers: List<Pair<String, String>>
    val members = mutableListOf<Member>()
    val tokens = mutableMapOf<String, String>()
    val groups = mutableListOf<Group>()
    val channels = LinkedHashMap<Long, Channel>()
    val clubMembers = mutableMapOf<Pair<Long, Long>, String>()
    val articles = mutableListOf<Article>()
    val announcements = mutableMapOf<Long, MutableList<Long>>()
    val askedTrend = mutableMapOf<String, MutableSet<String>>()
    val media: List<JsonObject>
    val whiteList: MutableSet<String>
    val notes: List<JsonObject>
    val products: List<JsonObject>
    /** Per stock or index: holders by level, listing, book value and the day's breadth, as the market tables read them. */
    val market: Map<String, JsonObject>

    init {
        val days = json["days"].asInt
        val lastDay = Calendar.getInstance(zone).apply { time = day("yyyyMMdd").parse(json["lastDay"].asString)!! }
        fun load(o: JsonObject, index: Boolean) {
            val id = o["id"].asString
            val s = Stock(id, o["name"].asString, o["industry"]?.asString ?: "指數", o["shares"]?.asLong ?: 0,
                o["revenue"]?.asLong ?: 0, o["eps"]?.asDouble ?: 0.0, o["margin"]?.asDouble ?: 0.0, o["dividend"]?.asDouble ?: 0.0, index)
            s.bars = walk(id, o["price"].asDouble, o["volume"].asLong, days, lastDay)
            stocks[id] = s
        }
        json["stocks"].asJsonArray.forEach { load(it.asJsonObject, false) }
        json["indices"].asJsonArray.forEach { load(it.asJsonObject, true) }
        brokers = json["brokers"].asJsonArray.map { it.asJsonObject["id"].asString to it.asJsonObject["name"].asString }
        json["members"].asJsonArray.map { it.asJsonObject }.forEach {
            members += Member(it["account"].asString, md5(it["password"].asString), it["guid"].asString, it["memberPk"].asLong,
                it["nickName"].asString, it["channelId"].asLong, it["cellphone"].asString, it["registerTime"].asLong)
        }
        json["groups"].asJsonArray.map { it.asJsonObject }.forEach {
            groups += Group(it["guid"].asString, it["DocNo"].asInt, it["DocName"].asString,
                it["ItemList"].asJsonArray.map { i -> i.asString }, it["Order"].asInt)
        }
        json["channels"].asJsonArray.map { it.asJsonObject }.forEach {
            channels[it["ChannelId"].asLong] = Channel(it["ChannelId"].asLong, it["ChannelName"].asString, it["ChannelType"].asInt,
                it["Description"].asString, it["Image"].asString, it["club"]?.asBoolean ?: false, it["paid"]?.asBoolean ?: false)
        }
        json["clubMembers"].asJsonArray.map { it.asJsonObject }.forEach {
            clubMembers[it["club"].asLong to it["channel"].asLong] = it["position"].asString
        }
        json["articles"].asJsonArray.map { it.asJsonObject }.forEach {
            articles += Article(it["ArticleId"].asLong, it["AuthorChannelId"].asLong, it["Title"].asString, it["Content"].asString,
                it["CreateTime"].asLong, it["Stocks"].asJsonArray.map { s -> s.asString }, it["ReplyTo"]?.asLong, it["Club"]?.asLong,
                it["Image"]?.asString ?: "")
                .apply { it["Likes"].asJsonArray.forEach { l -> likes += l.asLong } }
        }
        json["announcements"].asJsonArray.map { it.asJsonObject }.forEach {
            announcements.getOrPut(it["club"].asLong) { mutableListOf() } += it["ArticleId"].asLong
        }
        whiteList = json["postWhiteList"].asJsonArray.map { it.asString }.toMutableSet()
        media = json["media"].asJsonArray.map { it.asJsonObject }
        notes = json["notes"].asJsonArray.map { it.asJsonObject }
        products = json["products"].asJsonArray.map { it.asJsonObject }
        market = json["market"].asJsonObject.entrySet().associate { it.key to it.value.asJsonObject }
    }

    /** A seeded random walk back from the stock's last price over the given number of weekdays. */
    private fun walk(id: String, lastPrice: Double, lastVolume: Long, days: Int, lastDay: Calendar): List<Bar> {
        val random = java.util.Random(id.hashCode().toLong())
        val dates = mutableListOf<Calendar>()
        val c = lastDay.clone() as Calendar
        while (dates.size < days) {
            if (c[Calendar.DAY_OF_WEEK] != Calendar.SATURDAY && c[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) dates += c.clone() as Calendar
            c.add(Calendar.DATE, -1)
        }
        dates.reverse()
        val closes = DoubleArray(days)
        closes[days - 1] = lastPrice
        for (i in days - 2 downTo 0) closes[i] = round2(closes[i + 1] / (1 + (random.nextGaussian() * 0.015)))
        return dates.mapIndexed { i, date ->
            val close = closes[i]
            val open = round2(if (i == 0) close else closes[i - 1] * (1 + random.nextGaussian() * 0.004))
            val high = round2(maxOf(open, close) * (1 + abs(random.nextGaussian()) * 0.006))
            val low = round2(minOf(open, close) * (1 - abs(random.nextGaussian()) * 0.006))
            val volume = (lastVolume * (0.6 + random.nextDouble() * 0.8)).roundToLong()
            val move = if (i == 0) 0.0 else (close - closes[i - 1]) / closes[i - 1]
            Bar(date, open, high, low, close, volume, (volume * (move * 8 + random.nextGaussian() * 0.05)).roundToLong(),
                (volume * (move * 2 + random.nextGaussian() * 0.02)).roundToLong(), (volume * random.nextGaussian() * 0.02).roundToLong(),
                round2(40 + 10 * kotlin.math.sin(i / 15.0) + random.nextDouble()))
        }
    }

    fun member(guid: String?) = members.firstOrNull { it.guid == guid }

    /** The member the guid names when the token is the one issued to it; null for a wrong or missing token. */
    fun signedIn(guid: String?, token: String?): Member? = member(guid)?.takeIf { token != null && tokens[token] == it.guid }

    fun signIn(member: Member): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = member.guid }

    /** Whether everyone may read the article in the forum's and stocks' lists: not so what was posted to a paid club. */
    fun openToAll(a: Article) = a.club?.let { channels[it]?.paid } != true

    fun channelName(id: Long) = channels[id]?.name ?: members.firstOrNull { it.channelId == id }?.nickName ?: ""

    fun nextArticleId() = (articles.maxOfOrNull { it.id } ?: 100000) + 1

    fun day(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = zone }

    companion object {
        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        fun round2(v: Double) = Math.round(v * 100) / 100.0

        fun load(): Store = Store::class.java.classLoader.getResourceAsStream("standin/store.json")!!.reader(Charsets.UTF_8)
            .use { Gson().fromJson(it, JsonObject::class.java) }.let(::Store)
    }
}
