package com.wh.listen.fullmarks.data

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so lint's missing-CREATOR warning is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionBean(
    @SerializedName("QCode")
    var QCode: String?,
    @SerializedName("TitleText")
    var TitleText: String?
) : Parcelable
