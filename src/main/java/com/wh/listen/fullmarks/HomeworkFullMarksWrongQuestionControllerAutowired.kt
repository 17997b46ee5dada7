/*
 * Fills HomeworkFullMarksWrongQuestionController's bookCode, workType, workID, status and
 * isAnswered from same-named extras when ARouter injects it. All five are read as strings,
 * including status and isAnswered. A value put under one of those keys as an int or boolean reads
 * as null, so the field keeps its current value.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `HomeworkFullMarksWrongQuestionController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as HomeworkFullMarksWrongQuestionController
        // Missing extras keep the field's default.
        substitute.bookCode = substitute.intent.getStringExtra("bookCode") ?: substitute.bookCode
        substitute.workType = substitute.intent.getStringExtra("workType") ?: substitute.workType
        substitute.workID = substitute.intent.getStringExtra("workID") ?: substitute.workID
        substitute.status = substitute.intent.getStringExtra("status") ?: substitute.status
        substitute.isAnswered = substitute.intent.getStringExtra("isAnswered") ?: substitute.isAnswered
    }
}
