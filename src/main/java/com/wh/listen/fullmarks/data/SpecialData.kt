package com.wh.listen.fullmarks.data

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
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
                       @SerializedName("QuestionList") var questionList: List<QuestionBean>?):Parcelable
