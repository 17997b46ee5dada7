/*
 * Gson reads count and the item_info array into ItemInfo entries; count is stored as given, not
 * computed from the list.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Keywords(
    @SerializedName("count") val count: Int,
    @SerializedName("item_info") val itemInfo: List<ItemInfo>
)
