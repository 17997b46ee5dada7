/*
 * Holds one record that Gson fills from JSON using the keys named in the SerializedName
 * annotations, and lets it pass between Android components as a hand-written Parcelable. Because a
 * Parcel carries no field names, writeToParcel and CREATOR.createFromParcel must handle the
 * fourteen properties in exactly the same order, so adding or reordering a constructor property
 * means changing both.
 */
package com.wh.listen.fullmarks.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Silences the lint check that requires a CREATOR, which the companion object named CREATOR below
 * supplies.
 */
@SuppressLint("ParcelCreator")
data class SpecialData(@SerializedName("AnswerCode") var answerCode: String?,
                       @SerializedName("AnswerDate") var answerDate: String?,
                       @SerializedName("IsAnswered") var isAnswered: String?,
                       @SerializedName("IsCharge") val isCharge: String?,
                       @SerializedName("KeyPointsPage") val keyPointsPage: String?,
                       @SerializedName("RightRate") var rightRate: String?,
                       @SerializedName("SkillPage") val skillPage: String?,
                       @SerializedName("SpecialID") val specialID: String?,
                       @SerializedName("SpecialTitle") val specialTitle: String?,
                       @SerializedName("UserMark") var userMark: String?,
                       @SerializedName("QuestionType") var questionType: String?,
                       @SerializedName("Level") var level: Int?,
                       @SerializedName("QTitle") var qTitle: String?,
                       @SerializedName("QuestionList") var questionList: List<QuestionBean>?):Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(answerCode)
        dest.writeString(answerDate)
        dest.writeString(isAnswered)
        dest.writeString(isCharge)
        dest.writeString(keyPointsPage)
        dest.writeString(rightRate)
        dest.writeString(skillPage)
        dest.writeString(specialID)
        dest.writeString(specialTitle)
        dest.writeString(userMark)
        dest.writeString(questionType)
        // level is a nullable Int, so writeValue stores a type tag with it; a null therefore comes
        // back as null rather than 0.
        dest.writeValue(level)
        dest.writeString(qTitle)
        // A null list is written as length -1, and createTypedArrayList turns it back into null;
        // QuestionBean must supply its own CREATOR.
        dest.writeTypedList(questionList)
    }

    companion object CREATOR : Parcelable.Creator<SpecialData> {
        /**
         * The arguments are positional: eleven readString calls fill answerCode through
         * questionType, then level, qTitle and questionList, in the order writeToParcel used.
         */
        override fun createFromParcel(src: Parcel) = SpecialData(src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readValue(Int::class.java.classLoader) as Int?, src.readString(), src.createTypedArrayList(QuestionBean.CREATOR))
        override fun newArray(size: Int) = arrayOfNulls<SpecialData>(size)
    }
}
