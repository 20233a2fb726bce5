/*
 * Describes a numbered, named document holding a list of string items and a sort position, decoded
 * by Gson from the DocNo, DocName, ItemList and Order keys.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * docName and order can be changed after construction; itemList defaults to an empty mutable
 * ArrayList and order defaults to zero.
 */
data class CustomTargets(@SerializedName("DocNo")
                         val docNo: Int,
                         @SerializedName("DocName")
                         var docName: String,
                         @SerializedName("ItemList")
                         val itemList: ArrayList<String> = ArrayList(),
                         @SerializedName("Order")
                         var order: Int = 0)
