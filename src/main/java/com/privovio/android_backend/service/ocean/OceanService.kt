/*
 * Retrofit declaration of one POST endpoint that takes a free-form JSON map body and returns the
 * raw Response. @JvmSuppressWildcards keeps the map's Java type as Map<String, Object>.
 */
package com.privovio.android_backend.service.ocean

import com.privovio.android_backend.service.mobileocean.api.getstocklatestarticles.GetStockLatestArticlesResponseWithError
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface OceanService {

    @POST("OceanService/api/Article/GetStockLatestArticle")
    suspend fun getStockLatestArticles(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<GetStockLatestArticlesResponseWithError>
}
