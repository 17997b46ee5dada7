/*
 * Callbacks through which a course screen gets its course, parts and specials, either as flat
 * lists or as maps keyed by string, and selects a tab by index. showSpecialDetail passes a
 * position along with a special's ID, title and questions.
 */
package app.listen.view

import app.ui.base.mvp.StringCallback2
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.SpecialData

interface CourseView : StringCallback2 {

    fun showCourse(courseInfo: CourseInfo)

    fun showSpecials(specialList: List<SpecialData>?)

    fun showParts(partInfoList: List<PartInfo>)

    fun showSpecialDetail(position: Int?, specialID: String?, specialTitle: String?, specialList: List<QuestionData>?)

    fun selectTab(tabCell: Int)

    fun showSpecialMap(specialMap: Map<String, List<QuestionData>>?)

    fun showSpecialGroups(specialMap: Map<String, List<SpecialData>>?)

    fun showSpecialQuestions(specialList: List<QuestionData>?)
}
