/*
 * Turns a score JSON value into a ScoreDetail, accepting either an object or a string that carries
 * the object. A string is first passed through TextFormatUtil.urlDecode and reparsed, so both
 * forms reach the same object branch. Scalar fields are read with the util2 getters, info is
 * converted on its own, and the shape of details decides which of the two details fields gets
 * filled.
 */
package app.exam.model

import app.util2.getDouble as optDouble
import app.util2.getInt as optInt
import app.util2.getString as optString
import app.util.JsonUtils
import app.util.TextFormatUtil
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.lang.reflect.Type

class ScoreDetailDeserializer : JsonDeserializer<ScoreDetail?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ScoreDetail? {
        var element = json
        // The score may arrive as an encoded string that holds the JSON object
        if (element!=null && element.isJsonPrimitive) {
            val data = element.asJsonPrimitive.asString
            val responseString = TextFormatUtil.urlDecode(data)
            // The reparsed element replaces the original input, so a string holding an object
            // continues into the object branch below.
            element = JsonParser().parse(responseString)
        }
        if(element!=null && element.isJsonObject){
            val jsonObject = element.asJsonObject
            val wavetime = jsonObject?.optInt("wavetime")
            val pretime = jsonObject?.optInt("pretime")
            val realtime = jsonObject?.optInt("realtime")
            val delaytime = jsonObject?.optInt("delaytime")
            val systime = jsonObject?.optInt("systime")
            val tips = jsonObject?.optString("tips")
            val version = jsonObject?.optString("version")
            val precision = jsonObject?.optDouble("precision")
            val pron = jsonObject?.optDouble("pron")
            val rank = jsonObject?.optDouble("rank")
            val overall = jsonObject?.optDouble("overall")
            val rhythm = jsonObject?.optDouble("rhythm")
            val fluency = jsonObject?.optDouble("fluency")
            val integrity = jsonObject?.optDouble("integrity")
            val res = jsonObject?.get("res")?.asString
            val infoJson = jsonObject?.get("info")?.asJsonObject
            // Info is rebuilt from its JSON text through JsonUtils rather than through the Gson
            // context passed in.
            val info = JsonUtils.fromJson(infoJson.toString(), Info::class.java)
            val detailsJson = jsonObject?.get("details")
            // A details object fills details and leaves detailsList null.
            if(detailsJson!=null && detailsJson.isJsonObject){
                val details = JsonUtils.fromJson(detailsJson.asJsonObject.toString(),Details::class.java)
                return ScoreDetail(
                    delaytime, details, null, fluency, info,
                    integrity, null, overall, precision,
                    pretime, pron, rank, realtime, res,
                    rhythm, systime, tips, version, wavetime
                )

            }else if(detailsJson!=null && detailsJson.isJsonArray){
                // A details array goes to detailsList as Detail values, while details stays null.
                val detailList = JsonUtils.fromJsonArray(detailsJson.asJsonArray,Detail::class.java).toList()
                return ScoreDetail(
                    delaytime,null,detailList,fluency, info,
                    integrity, null, overall, precision,
                    pretime, pron, rank, realtime, res,
                    rhythm, systime, tips, version, wavetime
                )
            }
        }
        // This is reached for null input, for JSON that is not an object after decoding, or for a
        // details value that is missing, JSON null or a primitive.
        return null
    }
}
