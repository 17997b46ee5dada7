/*
 * Fills FullMarksWrongQuestionAnswerController's fields from the intent that started it when
 * ARouter calls inject with that controller. Keys match the field names exactly, so callers must
 * put each extra under these strings. Every field keeps its current value when its extra is
 * absent. The boolean and ints pass that value as the default, and the strings fall back through
 * the elvis. The one exception is a null promptType, which becomes 0.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksWrongQuestionAnswerController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The intent is read once and reused for every extra below.
        val substitute = target as FullMarksWrongQuestionAnswerController
        val intent = substitute.intent
        // Missing extras keep the field's default.
        substitute.isTestReview = intent.getBooleanExtra("isTestReview", substitute.isTestReview)
        substitute.actionType = intent.getIntExtra("actionType", substitute.actionType)
        substitute.currentPager = intent.getIntExtra("currentPager", substitute.currentPager)
        substitute.answerType = intent.getIntExtra("answerType", substitute.answerType)
        substitute.answerCode = intent.getStringExtra("answerCode") ?: substitute.answerCode
        substitute.workID = intent.getStringExtra("workID") ?: substitute.workID
        substitute.workType = intent.getStringExtra("workType") ?: substitute.workType
        substitute.bookCode = intent.getStringExtra("bookCode") ?: substitute.bookCode
        substitute.specialItemID = intent.getStringExtra("specialItemID") ?: substitute.specialItemID
        substitute.specialItemName = intent.getStringExtra("specialItemName") ?: substitute.specialItemName
        substitute.questionType = intent.getStringExtra("questionType") ?: substitute.questionType
        substitute.questionJson = intent.getStringExtra("questionJson") ?: substitute.questionJson
        substitute.questionTypeName = intent.getStringExtra("questionTypeName") ?: substitute.questionTypeName
        substitute.resultData = intent.getStringExtra("resultData") ?: substitute.resultData
        // promptType is nullable but getIntExtra needs an Int default, so a null field defaults to
        // 0. After injection the field is never null.
        substitute.promptType = intent.getIntExtra("promptType", substitute.promptType ?: 0)
    }
}
