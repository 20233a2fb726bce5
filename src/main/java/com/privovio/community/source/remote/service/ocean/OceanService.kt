/*
 * Declares the Retrofit endpoints behind the community calls, each a suspending POST whose request
 * object is serialized as the body. Every method returns a Retrofit Response rather than the bare
 * body, so an unsuccessful HTTP status does not throw here. The caller must check isSuccessful and
 * the nullable body itself, as RemoteOceanDataSource does. Paths are relative, so they resolve
 * against the base URL of whichever Retrofit instance creates this interface.
 */
package com.privovio.community.source.remote.service.ocean

import com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub.HasJoinedClubRequestBody
import com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub.HasJoinedClubResponseBody
import com.privovio.community.source.remote.service.ocean.api.deletearticle.DeleteArticleRequestBody
import com.privovio.community.source.remote.service.ocean.api.deletearticle.DeleteArticleResponseBody
import com.privovio.community.source.remote.service.ocean.api.getmanagerlist.GetManagerListRequestBody
import com.privovio.community.source.remote.service.ocean.api.getmanagerlist.GetManagerListResponseBody
import com.privovio.community.source.remote.service.ocean.api.impeacharticle.ImpeachArticleResponseBody
import com.privovio.community.source.remote.service.ocean.api.impeacharticle.ImpeachRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Instances come from Retrofit.create; the annotations below define the whole request.
 */
interface OceanService {
    @POST("OceanService/api/GetClub/GetMangerList")
    suspend fun getManagerList(@Body requestBody: GetManagerListRequestBody): Response<GetManagerListResponseBody>

    @POST("OceanService/api/SetArticle/ImpeachArticle")
    suspend fun impeachArticle(@Body requestBody: ImpeachRequestBody): Response<ImpeachArticleResponseBody>

    @POST("OceanService/api/SetArticle/DeleteArticle")
    suspend fun deleteArticle(@Body requestBody: DeleteArticleRequestBody): Response<DeleteArticleResponseBody>

    /**
     * Named differently from OceanDataSource.hasJoinClub, which is its only caller in the shown
     * code.
     */
    @POST("OceanService/api/GetClub/CheckHasJoinedClub")
    suspend fun isJoinClub(@Body requestBody: HasJoinedClubRequestBody): Response<HasJoinedClubResponseBody>
}
