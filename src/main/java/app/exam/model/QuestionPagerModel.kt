/*
 * Maps a question paper from JSON through Gson, giving its code, title, title audio, list of
 * sections and a preview URL.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable var; previewUrl alone has a default, used when a constructor call
 * leaves it out.
 */
data class QuestionPagerModel(

        @SerializedName("QPCode")
        var qPCode: String?,

        /**
         * 试卷标题
         */
        @SerializedName("Title")
        var title: String?,


        /**
         * 标题音频
         */
        @SerializedName("TitleAudio")
        var titleAudio: String?,

        /**
         * 题目
         */
        @SerializedName("Sections")
        var sections: List<Section>?,

    @SerializedName("PreviewUrl")
    var previewUrl: String?=""

)
