/*
 * Result model carrying the IsSuccess flag of an article report.
 */
package com.privovio.community.source.remote.service.ocean.api.impeacharticle

import com.google.gson.annotations.SerializedName

data class ImpeachArticleComplete(@SerializedName("IsSuccess") val isSuccess: Boolean?)
