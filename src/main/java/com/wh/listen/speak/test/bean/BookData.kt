/*
 * Holds one book record that Gson builds from JSON keys such as BookCode and Price, keeping every
 * value, prices and flags included, as a nullable string. Instances go through a Parcel:
 * writeToParcel flattens the fourteen fields in declaration order, and CREATOR rebuilds an
 * instance through the Parcel constructor, which reads them back in that same order.
 */
package com.wh.listen.speak.test.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * isPay is the only var, so the payment flag can be changed on an instance after parsing while the
 * other fields stay fixed.
 */
data class BookData(
    @SerializedName("BookCode")
    val bookCode: String?,
    @SerializedName("BookName")
    val bookName: String?,
    @SerializedName("CoverImage")
    val coverImage: String?,
    @SerializedName("BookType")
    val bookType: String?,
    @SerializedName("IsOnLine")
    val isOnLine: String?,
    @SerializedName("IsCharge")
    val isCharge: String?,
    @SerializedName("Price")
    val price: String?,
    @SerializedName("SoldPrice")
    val soldPrice: String?,
    @SerializedName("ChargeDelay")
    val chargeDelay: String?,
    @SerializedName("IsPay")
    var isPay: String?,
    @SerializedName("SortNum")
    val sortNum: String?,
    @SerializedName("FileUrl")
    val fileUrl: String?,
    @SerializedName("FileHash")
    val fileHash: String?,
    @SerializedName("Descript")
    val descript: String?
) : Parcelable {

    // 从Parcel中读取数据
    constructor(parcel: Parcel) : this(
        parcel.readString(), // bookCode
        parcel.readString(), // bookName
        parcel.readString(), // coverImage
        parcel.readString(), // bookType
        parcel.readString(), // isOnLine
        parcel.readString(), // isCharge
        parcel.readString(), // price
        parcel.readString(), // soldPrice
        parcel.readString(), // chargeDelay
        parcel.readString(), // isPay
        parcel.readString(), // sortNum
        parcel.readString(), // fileUrl
        parcel.readString(), // fileHash
        parcel.readString()
    )

    // 实现writeToParcel方法
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order must match the read order in the Parcel constructor exactly; inserting
        // a field on one side only shifts every later value into the wrong property.
        dest.writeString(bookCode)
        dest.writeString(bookName)
        dest.writeString(coverImage)
        dest.writeString(bookType)
        dest.writeString(isOnLine)
        dest.writeString(isCharge)
        dest.writeString(price)
        dest.writeString(soldPrice)
        dest.writeString(chargeDelay)
        dest.writeString(isPay)
        dest.writeString(sortNum)
        dest.writeString(fileUrl)
        dest.writeString(fileHash)
        dest.writeString(descript)
    }

    // 实现describeContents方法
    override fun describeContents(): Int {
        // Zero reports that no file descriptors are written.
        return 0
    }

    companion object {
        // 实现Creator接口
        @JvmField
        val CREATOR: Parcelable.Creator<BookData> = object : Parcelable.Creator<BookData> {
            override fun createFromParcel(source: Parcel): BookData {
                return BookData(source)
            }

            // The returned array is filled with nulls of the requested size.
            override fun newArray(size: Int): Array<BookData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
