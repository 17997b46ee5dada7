/*
 * Copies route extras into ListenSkillsSectionController's fields when ARouter passes it to
 * inject. The level and question-type lists come in as Serializable extras and are cast to
 * ArrayList, so callers must put them that way. partID, partSign and answerType keep their current
 * value when missing. The string fields become null when missing.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.template.ISyringe
import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.QuestionType

import java.util.ArrayList

/** ARouter finds this class by the controller's class name plus $$ARouter$$Autowired, and passes the controller to inject. */
class `ListenSkillsSectionController$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any) {
        val target = `object` as ListenSkillsSectionController
        // Casting to nullable types means a missing list leaves the field null instead of
        // throwing.
        target.levels = target.intent.getSerializableExtra("levelList") as ArrayList<Level>?
        target.questionTypes = target.intent.getSerializableExtra("questionTypeList") as ArrayList<QuestionType>?
        target.partId = target.intent.getIntExtra("partID", target.partId!!)
        target.partSign = target.intent.getIntExtra("partSign", target.partSign!!)
        target.answerType = target.intent.getIntExtra("answerType", target.answerType!!)
        target.bookCode = target.intent.getStringExtra("bookCode")
        target.bookTitle = target.intent.getStringExtra("bookTitle")
        target.bookPicture = target.intent.getStringExtra("bookPicture")
        target.partName = target.intent.getStringExtra("partName")
        // isTeacher and isPay are read as strings, not booleans, so callers must put them as
        // strings.
        target.isTeacher = target.intent.getStringExtra("isTeacher")
        target.isPay = target.intent.getStringExtra("isPay")
    }
}
