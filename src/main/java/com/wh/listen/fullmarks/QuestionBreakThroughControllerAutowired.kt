/*
 * Fills QuestionBreakThroughController's routed fields from its launch intent. The two lists are
 * read as serializable extras and cast, so they are null when absent. Each integer extra falls
 * back to its field's current value, which is 0 unless changed earlier, and the !! requires those
 * fields to be non-null when inject runs. The string extras are assigned directly, so a missing
 * one replaces the "" default with null.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.QuestionType

class `QuestionBreakThroughController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as QuestionBreakThroughController
        substitute.levelList =
                substitute.intent.getSerializableExtra("levelList")  as ArrayList<Level>?
        substitute.questionTypeList =
            substitute.intent.getSerializableExtra("questionTypeList")  as ArrayList<QuestionType>?
        substitute.partId = substitute.intent.getIntExtra("partID", substitute.partId!!)
        substitute.partSign = substitute.intent.getIntExtra("partSign", substitute.partSign!!)
        substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType!!)
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")
        substitute.partName = substitute.intent.getStringExtra("partName")
        substitute.isTeacher = substitute.intent.getStringExtra("isTeacher")
        substitute.isPay = substitute.intent.getStringExtra("isPay")
    }
}
