package app.quiz.callback

import android.graphics.drawable.Drawable
import app.exam.model.AudioGroup
import app.ui.base.mvp.StringCallback2

/**
 * Callback handing a view a list of AudioGroup entries and a Drawable to show.
 */
interface TopicAudioView : StringCallback2 {

    fun showTopicAudioList(topicAudioList: List<AudioGroup>)

    fun showDrawable(drawable: Drawable)

}
