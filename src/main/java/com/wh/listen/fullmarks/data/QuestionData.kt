/*
 * Holds one question's answer state and metadata as nullable strings that Gson maps from JSON keys
 * such as AnswerCode and QCode. The object can also travel through a Parcel. writeToParcel writes
 * the seventeen fields in constructor order, and CREATOR.createFromParcel rebuilds the object by
 * reading them back by position, so both lists must keep the same order. The var fields, such as
 * isAnswered, rightRate, userMark and qLevel, can be changed after parsing.
 */
package com.wh.listen.fullmarks.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
data class QuestionData(
    @SerializedName("AnswerCode") var answerCode: String?,
    @SerializedName("AnswerDate") var answerDate: String?,
    @SerializedName("AnswerType") var answerType: String?,
    @SerializedName("AnswerWay") val answerWay: String?,
    @SerializedName("BookCode")
    val bookCode: String?,
    @SerializedName("DateTime")
    val dateTime: String?,
    @SerializedName("FileHash")
    val fileHash: String?,
    @SerializedName("FilePath")
    val filePath: String?,
    @SerializedName("IsAnswered")
    var isAnswered: String?,
    @SerializedName("IsCharge")
    val isCharge: String?,
    @SerializedName("QCode")
    val qCode: String?,
    @SerializedName("QType")
    val qType: String?,
    @SerializedName("RightRate")
    var rightRate: String?,
    @SerializedName("TitleText")
    val titleText: String?,
    @SerializedName("UserMark")
    var userMark: String?,
    @SerializedName("QLevel")
    var qLevel: String?,
    @SerializedName("QuestionType")
    val questionType: String?,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes every field as a string in constructor order, so adding, removing or reordering a
     * field needs the same change in createFromParcel, or values land in the wrong properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(answerCode)
        dest.writeString(answerDate)
        dest.writeString(answerType)
        dest.writeString(answerWay)
        dest.writeString(bookCode)
        dest.writeString(dateTime)
        dest.writeString(fileHash)
        dest.writeString(filePath)
        dest.writeString(isAnswered)
        dest.writeString(isCharge)
        dest.writeString(qCode)
        dest.writeString(qType)
        dest.writeString(rightRate)
        dest.writeString(titleText)
        dest.writeString(userMark)
        dest.writeString(qLevel)
        dest.writeString(questionType)
    }

    companion object CREATOR : Parcelable.Creator<QuestionData> {
        /**
         * Each readString call fills the next constructor parameter, so the first value read
         * becomes answerCode and the seventeenth becomes questionType, matching the write order.
         */
        override fun createFromParcel(src: Parcel) = QuestionData(src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString())
        override fun newArray(size: Int) = arrayOfNulls<QuestionData>(size)
    }
}
