/*
 * Wraps the article list of a MobileService reply; the list and its items may be null.
 */
package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

data class CompleteArticle(
    @SerializedName("Articles") val articles: List<Article?>?
)
