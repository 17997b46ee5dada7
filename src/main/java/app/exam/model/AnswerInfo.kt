/*
 * Pairs a QPCode with its topic and group result lists, which Gson fills from the capitalized keys
 * named in SerializedName.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class AnswerInfo(@SerializedName("QPCode") val qPCode: String,
                      @SerializedName("TopicList") val topicList: List<TopicResult>,
                      @SerializedName("GroupList") val groupList: List<GroupResult>)
