package com.wh.listen.fullmarks.data

import com.google.gson.annotations.SerializedName

/**
 * 课程信息实体 (/ExcellentCourse/GetCourseInfo, /Home/GetCourseInfo)
 */
data class CourseInfo(
    @SerializedName("BookUrl") val bookUrl: String?,
    @SerializedName("IsPay") var isPay: String?,
    @SerializedName("BookCode") val bookCode: String?,
    @SerializedName("SoldPrice") val soldPrice: String?,
    @SerializedName("Picture") val picture: String?,
    @SerializedName("BookName") val bookName: String?
)
