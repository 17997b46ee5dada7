package com.wh.listen.fullmarks.data

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 题目类型实体
 * @param type 类型
 * @param typeName 类型名称
 * **/
@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionType(
    @SerializedName("Type") val type: String?,
    @SerializedName("TypeName") val typeName: String?
) : Parcelable
