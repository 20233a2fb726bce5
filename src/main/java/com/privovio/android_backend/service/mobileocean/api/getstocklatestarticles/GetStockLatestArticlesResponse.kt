/*
 * Holds the list of latest articles that Gson reads from a response body.
 */
package com.privovio.android_backend.service.mobileocean.api.getstocklatestarticles

import com.privovio.android_backend.service.mobileocean.api.common.article.Article
import com.google.gson.annotations.SerializedName

/**
 * The list is nullable, so a body without the "Articles" key leaves it null.
 */
data class GetStockLatestArticlesResponse(@SerializedName("Articles") val articles: List<Article>?)
