/*
 * Pairs a question type code with its type name, which Gson reads from Type and TypeName, and
 * makes the pair Parcelable by writing and reading the two strings in the same order.
 */
package com.wh.listen.fullmarks.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 题目类型实体
 * @param type 类型
 * @param typeName 类型名称
 * **/
@SuppressLint("ParcelCreator")
data class QuestionType(
    @SerializedName("Type") val type: String?,
    @SerializedName("TypeName") val typeName: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(typeName)
    }

    companion object CREATOR : Parcelable.Creator<QuestionType> {
        /**
         * Reads type before typeName, matching the order used in writeToParcel.
         */
        override fun createFromParcel(src: Parcel) = QuestionType(src.readString(), src.readString())
        override fun newArray(size: Int) = arrayOfNulls<QuestionType>(size)
    }
}
