/*
 * Holds one answer-sheet item as Gson parses it from JSON keys such as "ItemID", with every field
 * kept as a nullable string. It is also a Parcelable so it can be passed between Android
 * components. The Parcel constructor reads six strings in exactly the order writeToParcel writes
 * them, so the two must always change together.
 */
package com.wh.tlbfb.qv.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class CommonDataBean(
        @SerializedName("IsAnswered")
        val isAnswered: String?,
        @SerializedName("ItemID")
        val itemID: String?,
        @SerializedName("ItemName")
        val itemName: String?,
        @SerializedName("QuestionCode")
        val questionCode: String?,
        @SerializedName("SortNum")
        val sortNum: String?,
        @SerializedName("WorkID")
        val workID: String?
) : Parcelable {
    /**
     * Values are read back by position alone, so adding, removing or reordering a property here
     * without mirroring writeToParcel shifts every later value into the wrong field.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * Null fields are written as null markers and come back as null, which matches the nullable
     * property types.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(isAnswered)
        writeString(itemID)
        writeString(itemName)
        writeString(questionCode)
        writeString(sortNum)
        writeString(workID)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable runtime looks
         * up by that exact name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CommonDataBean> = object : Parcelable.Creator<CommonDataBean> {
            override fun createFromParcel(source: Parcel): CommonDataBean = CommonDataBean(source)
            override fun newArray(size: Int): Array<CommonDataBean?> = arrayOfNulls(size)
        }
    }
}
