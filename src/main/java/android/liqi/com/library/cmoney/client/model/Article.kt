/*
 * Models one feed article, with optional retweeted news, diamond and level info, a list of stock
 * tags and nested reply articles. The Deserializer first lets a plain Gson fill the fields. It
 * then patches what Gson leaves unusable: a null stock list, the avatar taken from "AuthorImage",
 * and replies that need the same handling. For passing between Android components, writeToParcel
 * and the Parcel constructor must keep one field order, and the nested Parcelable types follow the
 * same pattern.
 */
package android.liqi.com.library.cmoney.client.model

import android.liqi.com.library.extension.formatString
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date

data class Article(
	@SerializedName("ArticleId") val id: Int,
	@SerializedName("ArticleType") val type: ArticleInfo.ArticleType,
	var avatar: String = "about:blank",
	@SerializedName("AuthorName") val poster: String,
	@SerializedName("AuthorChannelId") val channelId: Long,
	@SerializedName("LikeCount") var likeCount: Int = 0,
	@SerializedName("IsLiked") var isLiked: Boolean = false,
	@SerializedName("CreateTime") val createdTimeSeconds: Long,
	@SerializedName("Content") val content: String,
	@SerializedName("ReplyCount") var replyCount: Int = 0,
	@SerializedName("ContentImage") val contentImage: String,
	@SerializedName("ContentVideoPath") val contentVideoPath: String,
	@SerializedName("ArticleFrom") val articleFrom: String,
	@SerializedName("ReplyArticle") val replyArticles: ArrayList<Article> = arrayListOf(),
	@SerializedName("HasAuthToReadReply") val hasAuthToReadReply: Boolean,
	@SerializedName("RetweetNewsArticle") val retweetNewsArticle: RetweetNewsArticle?,
	@SerializedName("DiamondInfo") val diamondInfo: DiamondInfo?,
	@SerializedName("LevelInfo") val levelInfo: LevelInfo?,
	@SerializedName("StockInfo") var stockInfos: ArrayList<StockInfo> = arrayListOf()
): Parcelable {
	/**
	 * Returns the first stock tag, or null when the list is empty.
	 */
	fun getStockInfo(): StockInfo? { return stockInfos.firstOrNull() }

	/**
	 * CreateTime is in seconds and Date expects milliseconds, so 1_700 s becomes Date(1_700_000).
	 */
	fun getCreatedDate(format: String): String {
		return Date(createdTimeSeconds * 1000).formatString(format)
	}

	/**
	 * Reads in exactly the order writeToParcel writes; any mismatch shifts every later field. Null
	 * strings fall back to "" (or "about:blank" for avatar), while the three nested objects stay
	 * null if they were written as null.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readInt(),
		parcel.readSerializable() as ArticleInfo.ArticleType,
		parcel.readString() ?: "about:blank",
		parcel.readString() ?: "",
		parcel.readLong(),
		parcel.readInt(),
		parcel.readByte() != 0.toByte(),
		parcel.readLong(),
		parcel.readString() ?: "",
		parcel.readInt(),
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		arrayListOf<Article>().also { replies -> parcel.readTypedList(replies, Article.CREATOR) },
		parcel.readByte() != 0.toByte(),
		parcel.readParcelable(RetweetNewsArticle::class.java.classLoader),
		parcel.readParcelable(DiamondInfo::class.java.classLoader),
		parcel.readParcelable(LevelInfo::class.java.classLoader),
		arrayListOf<StockInfo>().also { stocks -> parcel.readTypedList(stocks, StockInfo.CREATOR) }
	)

	/**
	 * Any field added here must also be read at the same position in the Parcel constructor.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(id)
		parcel.writeSerializable(type)
		parcel.writeString(avatar)
		parcel.writeString(poster)
		parcel.writeLong(channelId)
		parcel.writeInt(likeCount)
		// Booleans travel as a byte, 1 or 0, and are read back as "not zero".
		parcel.writeByte(if (isLiked) 1 else 0)
		parcel.writeLong(createdTimeSeconds)
		parcel.writeString(content)
		parcel.writeInt(replyCount)
		parcel.writeString(contentImage)
		parcel.writeString(contentVideoPath)
		parcel.writeString(articleFrom)
		// Each reply is written through its own writeToParcel and read back with Article.CREATOR,
		// so nested replies of replies are handled recursively.
		parcel.writeTypedList(replyArticles)
		parcel.writeByte(if (hasAuthToReadReply) 1 else 0)
		parcel.writeParcelable(retweetNewsArticle, flags)
		parcel.writeParcelable(diamondInfo, flags)
		parcel.writeParcelable(levelInfo, flags)
		parcel.writeTypedList(stockInfos)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Android finds a Parcelable's creator through a static field named CREATOR, which this named
	 * companion provides.
	 */
	companion object CREATOR : Parcelable.Creator<Article> {
		override fun createFromParcel(parcel: Parcel): Article {
			return Article(parcel)
		}

		override fun newArray(size: Int): Array<Article?> {
			return arrayOfNulls(size)
		}
	}

	data class RetweetNewsArticle(
		@SerializedName("Title") val title: String,
		@SerializedName("SourceName") val sourceName: String,
		@SerializedName("id") val id: Int,
		@SerializedName("RetweetCount") val retweetCount: Int,
		@SerializedName("LikeCount") val likeCount: Int,
		@SerializedName("Url") val url: String
	): Parcelable {
		/**
		 * Reads title, sourceName, id, retweetCount, likeCount and url in the order writeToParcel
		 * writes them.
		 */
		constructor(source: Parcel) : this(
			source.readString() ?: "",
			source.readString() ?: "",
			source.readInt(),
			source.readInt(),
			source.readInt(),
			source.readString() ?: ""
		)

		override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.apply {
			writeString(title)
			writeString(sourceName)
			writeInt(id)
			writeInt(retweetCount)
			writeInt(likeCount)
			writeString(url)
		}}

		override fun describeContents() = 0

		companion object CREATOR: Parcelable.Creator<RetweetNewsArticle> {
			override fun createFromParcel(parcel: Parcel): RetweetNewsArticle { return RetweetNewsArticle(parcel) }

			override fun newArray(size: Int): Array<RetweetNewsArticle?> { return arrayOfNulls(size) }
		}
	}

	data class StockInfo(
		@SerializedName("Key") val key: String,
		@SerializedName("Name") val name: String
	): Parcelable {
		/**
		 * Reads key then name; a null string becomes "".
		 */
		constructor(parcel: Parcel) : this(
			parcel.readString() ?: "",
			parcel.readString() ?: ""
		)

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeString(key)
			parcel.writeString(name)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<StockInfo> {
			override fun createFromParcel(parcel: Parcel): StockInfo {
				return StockInfo(parcel)
			}

			override fun newArray(size: Int): Array<StockInfo?> {
				return arrayOfNulls(size)
			}
		}
	}

	private var stockInfo: StockInfo? = null

	/**
	 * Appends a tag with an empty name. getStockInfo returns the first element, so if the list
	 * already holds "2330", adding "2317" leaves getStockInfo at "2330".
	 */
	fun updateStockInfo(stockID: String) {
		stockInfos.add(StockInfo(stockID, ""))
	}

	class Deserializer : JsonDeserializer<Article> {
		/**
		 * Returns null when json is null; otherwise it builds the article from the JSON object.
		 */
		override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Article? {
			json?.asJsonObject?.let {
				// This Gson has no adapter registered, so replies inside it come out without the
				// avatar step below.
				val article = Gson().fromJson(it, Article::class.java)

				// Gson 不經過建構子，缺少 StockInfo 時補上空清單
				article.stockInfos = article.stockInfos ?: arrayListOf()

				// 強制轉https
				it["AuthorImage"]?.asString?.replace("http://", "https://")?.let { urlString ->
					article.avatar = urlString
				}

				// 解析內嵌回復
				it["ReplyArticle"]?.let { replyArticleJsonElement ->
					if (replyArticleJsonElement.isJsonArray && article.replyArticles.size > 0) {
						// Replies are parsed again with this deserializer so each reply gets
						// the same avatar handling, recursively. This only runs when
						// Gson already produced at least one reply.
						val replyArticleType = object: TypeToken<java.util.ArrayList<Article>>(){}.type
						// Registers this Deserializer so that each reply, and each reply of a
						// reply, goes through the same patching.
						val replyArticles = GsonBuilder()
								.registerTypeAdapter(Article::class.java, Deserializer())
								.create()
								.fromJson<java.util.ArrayList<Article>>(replyArticleJsonElement, replyArticleType)
						// replyArticles is a val, so its contents are replaced in place rather
						// than the list being reassigned.
						article.replyArticles.clear()
						article.replyArticles.addAll(replyArticles)
					}
				}
				return article
			} ?: return null
		}
	}
}
