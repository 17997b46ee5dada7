/*
 * Carries a question level number and its name. Gson parses them from the Level and Name keys, and
 * the object moves between screens as a Parcelable. writeToParcel and createFromParcel must keep
 * the same order, level then name. level goes through writeValue and readValue, so a null level
 * survives the trip.
 */
package com.wh.listen.fullmarks.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 题目区段实体
 * @param level 区段
 * @param name 区段名称
 */
data class Level(
    @SerializedName("Level") val level: Int?,
    @SerializedName("Name") val name: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(level)
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Level> {
        override fun createFromParcel(src: Parcel) = Level(src.readValue(Int::class.java.classLoader) as Int?, src.readString())
        override fun newArray(size: Int) = arrayOfNulls<Level>(size)
    }
}
