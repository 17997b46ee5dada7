/*
 * Carries a question's code and title, which Gson fills from JSON and which Android can pass
 * between components as a Parcelable whose two strings are written and read in the same order.
 */
package com.wh.listen.fullmarks.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionBean(
    @SerializedName("QCode")
    var QCode: String?,
    @SerializedName("TitleText")
    var TitleText: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(QCode)
        dest.writeString(TitleText)
    }

    companion object CREATOR : Parcelable.Creator<QuestionBean> {
        /**
         * Reads QCode first and then TitleText, mirroring writeToParcel, and a string written as
         * null comes back as null.
         */
        override fun createFromParcel(src: Parcel) = QuestionBean(src.readString(), src.readString())
        override fun newArray(size: Int) = arrayOfNulls<QuestionBean>(size)
    }
}
