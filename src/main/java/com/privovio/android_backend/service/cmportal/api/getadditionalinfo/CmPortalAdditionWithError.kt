/*
 * Parses the same table reply as CmPortalAddition while also extending CMoneyError, so one Gson
 * parse covers both error and data.
 */
package com.privovio.android_backend.service.cmportal.api.getadditionalinfo

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class CmPortalAdditionWithError(
    @SerializedName("Columns")
    val columns : List<String>?,
    @SerializedName("Rows")
    val rows : List<List<String>>?
): CMoneyError(), IWithError<CmPortalAddition> {
    /**
     * Passes both lists, nulls included, straight into CmPortalAddition, leaving behind whatever
     * CMoneyError carries.
     */
    override fun toRealResponse(): CmPortalAddition {
        return CmPortalAddition(columns,rows)
    }
}
