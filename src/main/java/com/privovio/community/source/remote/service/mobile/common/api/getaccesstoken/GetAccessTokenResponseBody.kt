/*
 * Gson model of the access-token reply. Its error detail comes from its supertypes, and
 * toRealResponse copies the token into the GetAccessToken result model.
 */
package com.privovio.community.source.remote.service.mobile.common.api.getaccesstoken

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class GetAccessTokenResponseBody(
    @SerializedName("AccessToken")
    val accessToken: String?
): CMoneyError(), IWithError<GetAccessToken> {

    override fun toRealResponse(): GetAccessToken {
        return GetAccessToken(
            accessToken = accessToken
        )
    }
}
