/*
 * Holds a scoring result: timing values as integers, sub-scores as doubles, and text fields such
 * as tips, version and res, plus either a single details object or a list of detail entries.
 */
package app.exam.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class only through ScoreDetailDeserializer. That deserializer fills exactly one
 * of details or detailsList, depending on whether the JSON details value is an object or an array,
 * and always leaves oovWords null.
 */
@JsonAdapter(ScoreDetailDeserializer::class)
data class ScoreDetail(
    @SerializedName("delaytime")
    val delaytime: Int?,
    val details: Details?,
    val detailsList: List<Detail>?,
    @SerializedName("fluency")
    val fluency: Double?,
    @SerializedName("info")
    val info: Info?,
    @SerializedName("integrity")
    val integrity: Double?,
    @SerializedName("oov_words")
    val oovWords: EmptyHolder?,
    @SerializedName("overall")
    val overall: Double?,
    @SerializedName("precision")
    val precision: Double?,
    @SerializedName("pretime")
    val pretime: Int?,
    @SerializedName("pron")
    val pron: Double?,
    @SerializedName("rank")
    val rank: Double?,
    @SerializedName("realtime")
    val realtime: Int?,
    @SerializedName("res")
    val res: String?,
    @SerializedName("rhythm")
    val rhythm: Double?,
    @SerializedName("systime")
    val systime: Int?,
    @SerializedName("tips")
    val tips: String?,
    @SerializedName("version")
    val version: String?,
    @SerializedName("wavetime")
    val wavetime: Int?
)
