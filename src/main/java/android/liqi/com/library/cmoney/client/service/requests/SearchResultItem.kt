package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.annotations.SerializedName

/*
          "Key": "1101",
          "Value": "台泥"
 */

data class SearchResultItem (@SerializedName("Key") val targetId: String,
                                      @SerializedName("Value") val targetName: String)
