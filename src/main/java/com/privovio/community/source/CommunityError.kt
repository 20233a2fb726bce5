package com.privovio.community.source

/**
 * Error of a community api: what kind of failure [code] it was and which [api] failed.
 */
class CommunityError(
    val code: Code,
    val api: API,
    val exception: Throwable
) : Exception("$api failed with $code", exception) {

    enum class Code {
        SERVER,
        AUTH,
        ILLEGAL,
        NETWORK,
        DB_FAILED
    }

    enum class API {
        GET_LATEST_ARTICLES,
        GET_POST_DETAIL,
        LIKE_POST,
        LIKE_REPLY,
        REPLY_POST,
        GET_MEDIA_URL,
        GET_STOCK_TAGS,
        GET_CACHE_STOCK_TAGS,
        GET_LABEL_STOCK_HISTORY,
        SAVE_LABEL_STOCK
    }
}
