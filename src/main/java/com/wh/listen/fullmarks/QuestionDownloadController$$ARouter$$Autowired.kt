/*
 * Copies the extras of the Intent that started a QuestionDownloadController into that controller's
 * fields, one extra per field. ARouter's autowired injection calls inject with the controller as
 * the target.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `QuestionDownloadController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if the target is any other type, or if it is null.
        val substitute = target as QuestionDownloadController
        // Some extra keys differ from the field names: "qCode" fills questionCode, "title" fills
        // pageTitle, and "partID", "specialID" and "workID" use a capital ID. getStringExtra
        // returns null for a missing key, so that null replaces the field's "" default.
        substitute.questionCode = substitute.intent.getStringExtra("qCode")
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")
        substitute.bookTitle = substitute.intent.getStringExtra("bookTitle")
        substitute.pageTitle = substitute.intent.getStringExtra("title")
        substitute.bookType = substitute.intent.getStringExtra("bookType")
        // Int extras fall back to the field's current value, so a declared default such as
        // partSign 1 survives a missing extra. The !! throws if the field was already null.
        substitute.partId = substitute.intent.getIntExtra("partID", substitute.partId!!)
        substitute.partSign = substitute.intent.getIntExtra("partSign", substitute.partSign!!)
        substitute.specialId = substitute.intent.getStringExtra("specialID")
        substitute.specialTitle = substitute.intent.getStringExtra("specialTitle")
        substitute.level = substitute.intent.getIntExtra("level", substitute.level!!)
        substitute.levelName = substitute.intent.getStringExtra("levelName")
        substitute.questionType = substitute.intent.getStringExtra("questionType")
        substitute.typeName = substitute.intent.getStringExtra("typeName")
        substitute.cell = substitute.intent.getIntExtra("cell", substitute.cell!!)
        substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType!!)
        substitute.answerCode = substitute.intent.getStringExtra("answerCode")
        substitute.isAnswered = substitute.intent.getStringExtra("isAnswered")
        substitute.answerDate = substitute.intent.getStringExtra("answerDate")
        substitute.rightRate = substitute.intent.getStringExtra("rightRate")
        substitute.userMark = substitute.intent.getStringExtra("userMark")
        substitute.workId = substitute.intent.getStringExtra("workID")
    }
}
