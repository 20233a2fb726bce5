// Stand-in for OceanService (articles, channels, clubs, announcements) and the article white list; it reads and changes the Store's forum.
package standin

import okhttp3.mockwebserver.MockResponse
import standin.StandInServer.json

object Ocean {
    private fun error(code: Int, message: String) = json(mapOf("Error" to mapOf("Code" to code, "Message" to message), "IsSuccess" to false))
    private fun done(ok: Boolean = true) = json(mapOf("IsSuccess" to ok, "ResponseCode" to if (ok) 1 else 2))

    /** One article in the keys both article parsers read (forum Article and Ocean ArticleInfo). */
    fun render(s: Store, a: Store.Article, viewer: Store.Member?, withReplies: Boolean = true): Map<String, Any?> {
        val replies = s.articles.filter { !it.deleted && it.replyTo == a.id }.sortedBy { it.id }
        val channel = s.channels[a.author]
        val author = mapOf("ChannelId" to a.author, "ChannelType" to (channel?.type ?: 1), "ChannelName" to s.channelName(a.author),
            "Image" to (channel?.image ?: ""))
        return mapOf("ArticleId" to a.id, "ArticleType" to if (a.replyTo == null) 1 else 2, "AuthorName" to s.channelName(a.author),
            "AuthorChannelId" to a.author, "AuthorChannelType" to (channel?.type ?: 1), "AuthorImage" to "", "AuthorInfo" to author,
            "LikeCount" to a.likes.size, "IsLiked" to (viewer != null && viewer.channelId in a.likes), "CreateTime" to a.createTime,
            "Title" to a.title, "Content" to a.content, "ContentImage" to a.image, "ContentVideoPath" to "", "ContentVideoUrl" to "", "SourceUrl" to "", "ArticleFrom" to "",
            "ReplyCount" to replies.size, "HasAuthToReadReply" to true, "ClickCount" to 0, "DislikeCount" to 0, "RetweetCount" to 0,
            "ReplyArticle" to if (withReplies) replies.map { render(s, it, viewer, false) } else emptyList(),
            "StockInfo" to a.stocks.map { mapOf("Key" to it, "Name" to (s.stocks[it]?.name ?: "")) },
            "StockTags" to a.stocks.map { mapOf("BullBear" to 0, "CommKey" to it, "CommName" to (s.stocks[it]?.name ?: ""), "Type" to 1) })
    }

    private fun channelInfo(s: Store, id: Long, viewer: Store.Member): Map<String, Any?>? {
        val ch = s.channels[id] ?: return null
        val posts = s.articles.filter { !it.deleted && it.author == id }
        return mapOf("ChannelId" to id, "ChannelName" to ch.name, "Description" to ch.description, "Image" to ch.image,
            "FansCount" to s.clubMembers.keys.count { it.first == id }, "LikeCount" to posts.sumOf { it.likes.size },
            "ArticleCount" to posts.size, "IsFollowed" to s.clubMembers.containsKey(id to viewer.channelId),
            "AttentionCount" to 0, "AnswersCount" to posts.count { it.replyTo != null },
            "MemberRegisterTime" to (s.members.firstOrNull { it.channelId == id }?.registerTime ?: 0))
    }

    private val managing = setOf("512", "2048")

    /** The member's position in a club (JoinClubRequest.MemberPosition codes); a paid club counts its managers and paid members. */
    private fun position(s: Store, club: Long, m: Store.Member): String? {
        val paidClub = s.channels[club]?.paid == true
        return s.clubMembers[club to m.channelId]?.takeIf { !paidClub || it in managing }
            ?: "32".takeIf { paidClub && m.paidUntil > System.currentTimeMillis() }
    }

    /** The club's channel as its creator and its managers, in the keys of both manager parsers (ChannelManager and ManagerInfo). */
    private fun managers(s: Store, id: Long): MockResponse {
        fun brief(ch: Long) = s.channels[ch]?.image.orEmpty().let { image -> mapOf("Id" to ch, "Name" to s.channelName(ch),
            "ChannelId" to ch, "ChannelName" to s.channelName(ch), "Description" to "", "Image" to image) }
        return json(mapOf("Creator" to s.channels[id]?.let { brief(id) },
            "Managers" to s.clubMembers.filter { it.key.first == id && it.value == "512" }.keys.map { brief(it.second) }))
    }

    /** Each call is served with what its caller sends: the manager list is asked with the channel id alone. */
    fun handle(s: Store, c: Call): MockResponse {
        val op = c.path.substringAfter("/api/").lowercase()
        if (op == "getclub/getmangerlist") return managers(s, c["ChannelId"]?.toLongOrNull() ?: c.long("id"))
        val m = s.signedIn(c["Guid"], c["AuthToken"]) ?: return Ashx.authFail()
        val live = s.articles.filter { !it.deleted }
        val heads = live.filter { it.replyTo == null }
        fun article() = live.firstOrNull { it.id == c.long("ArticleId") }
        fun articles(list: List<Store.Article>, popular: Boolean): MockResponse {
            val base = c.long("BaseArticleId")
            val sorted = if (popular) list.sortedByDescending { it.likes.size } else list.sortedByDescending { it.id }
            return json(mapOf("Articles" to sorted.filter { popular || base <= 0 || it.id < base }.drop(if (popular) c.int("SkipCount") else 0)
                .take(c.int("FetchCount", 20)).map { render(s, it, m) }))
        }
        val club = Regex("club/(\\d+)/").find(op)?.groupValues?.get(1)?.toLong()
        return when {
            op == "createarticlewhitelist/increatearticlewhitelist" -> json(mapOf("IsInWhiteList" to (m.guid in s.whiteList)))
            op == "setarticle/impeacharticle" -> article()?.let { it.reports += c["Reason"].orEmpty(); done() } ?: error(404, "文章不存在")
            op == "setarticle/deletearticle" -> article()?.let {
                if (it.author != m.channelId && it.club?.let { club -> position(s, club, m) } !in managing) error(403, "不是作者")
                else { it.deleted = true; done() }
            } ?: error(404, "文章不存在")
            op.endsWith("getstocklatestarticle") || op.endsWith("getstocklatestarticlelist") ->
                articles(heads.filter { s.openToAll(it) && it.stocks.any { k -> k in c.list("StockIdList") } }, false)
            op.endsWith("getstockpopulararticle") || op.endsWith("getstockpopulararticlelist") ->
                articles(heads.filter { s.openToAll(it) && it.stocks.any { k -> k in c.list("StockIdList") } }, true)
            op == "article/getchannellatestarticle" -> articles(heads.filter { it.channel.toString() in c.list("ChannelIdList") }, false)
            op == "article/getsinglearticlev2" -> article()?.let { json(mapOf("Data" to mapOf("Article" to render(s, it, m)))) } ?: error(404, "文章不存在")
            op == "article/getrelevantcomments" -> json(mapOf("Data" to c.list("ArticleIds").mapNotNull { it.toLongOrNull() }.map { id ->
                mapOf("HeadArticleId" to id, "Comments" to live.filter { it.replyTo == id }.sortedByDescending { it.id }.take(c.int("Fetch", 1)).map {
                    mapOf("Id" to it.id, "MemberChannelID" to it.author, "LocationChannelID" to (it.club ?: 0), "HeadArticleID" to id,
                        "Content" to it.content, "CountLike" to it.likes.size, "VideoUrl" to "", "ImageUrl" to it.image, "IsHide" to false,
                        "ArticleType" to 2, "CTime" to it.createTime, "MTime" to it.createTime)
                })
            }))
            op == "getchannel/getchannelinfo" -> channelInfo(s, c.long("ChannelId"), m)?.let { json(it) } ?: error(404, "頻道不存在")
            op == "getclub/checkhasjoinedclub" -> json(mapOf("HasJoined" to (position(s, c.long("MemberChannelId"), m) in managing + "32")))
            op == "setclub/joinclub" -> {
                val id = c.long("ChannelId")
                when {
                    s.channels[id]?.club != true -> error(404, "社團不存在")
                    s.channels[id]!!.paid -> json(mapOf("MemberPosition" to (position(s, id, m) ?: "0")))
                    else -> json(mapOf("MemberPosition" to s.clubMembers.getOrPut(id to m.channelId) { "32" }))
                }
            }
            club != null && op.endsWith("readannouncements") -> json(mapOf("Announcements" to s.announcements[club].orEmpty()
                .mapNotNull { id -> live.firstOrNull { it.id == id } }.map { mapOf("Article" to render(s, it, m)) }))
            club != null && op.endsWith("createorupdateannouncement") -> article()?.let {
                s.announcements.getOrPut(club) { mutableListOf() }.apply { remove(it.id); add(0, it.id) }; done()
            } ?: error(404, "文章不存在")
            club != null && op.endsWith("removeannouncement") -> done(s.announcements[club]?.remove(c.long("ArticleId")) == true)
            else -> StandInServer.notFound()
        }
    }
}
