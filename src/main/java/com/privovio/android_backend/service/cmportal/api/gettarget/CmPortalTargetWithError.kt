/*
 * Parses the Columns and Rows table together with CMoneyError's error fields; toRealResponse drops
 * the error part and passes the same two lists into a CmPortalTarget.
 */
package com.privovio.android_backend.service.cmportal.api.gettarget

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class CmPortalTargetWithError(
    @SerializedName("Columns")
    val columns : List<String>?,
    @SerializedName("Rows")
    val rows : List<List<String>>?
): CMoneyError(), IWithError<CmPortalTarget> {
    override fun toRealResponse(): CmPortalTarget {
        return CmPortalTarget(columns,rows)
    }
}
