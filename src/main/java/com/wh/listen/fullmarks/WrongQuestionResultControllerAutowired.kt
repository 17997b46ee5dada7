/*
 * Fills WrongQuestionResultController's route fields from its launching Intent's extras when
 * ARouter injects the target.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WrongQuestionResultController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    /**
     * target must be a WrongQuestionResultController; any other type fails the cast.
     */
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as WrongQuestionResultController
        // getStringExtra returns null for a missing extra, so these fields lose their "" defaults.
        // Integer extras keep the field's current value instead.
        substitute.specialItemID = substitute.intent.getStringExtra("specialItemID")
        substitute.specialItemName = substitute.intent.getStringExtra("specialItemName")
        substitute.questionType = substitute.intent.getStringExtra("questionType")
        substitute.questionTypeName = substitute.intent.getStringExtra("questionTypeName")
        substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType)
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")
        substitute.showType = substitute.intent.getIntExtra("showType", substitute.showType)
        substitute.resultData = substitute.intent.getStringExtra("resultData")
        substitute.questionJson = substitute.intent.getStringExtra("questionJson")
        substitute.promptType = substitute.intent.getIntExtra("promptType", substitute.promptType)
        // workID and workType fall back to "" when absent, so an absent workID still picks the
        // book submission path.
        substitute.workID = substitute.intent.getStringExtra("workID") ?: ""
        substitute.workType = substitute.intent.getStringExtra("workType") ?: ""
    }

}
