/*
 * Copies the launching intent's extras into FullMarksResultController's fields when ARouter calls
 * inject with that controller. Several keys differ from the field names, such as qPCode for
 * qpCode, partID for partId and specialID for specialId. Callers must use these exact strings.
 * Missing extras are handled three ways: some string fields become null, the int fields keep their
 * current value, and workId through answerVersion fall back to their current value.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills /fullmarks/result's fields from the extras its callers put, under the keys its route names.
 */
class `FullMarksResultController$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as FullMarksResultController
    // getStringExtra returns null for a missing key. So bookCode, qpCode, qpTitle, answerCode,
    // resultData, specialId and questionType are cleared when the caller omits them.
    substitute.bookCode = substitute.intent.getStringExtra("bookCode")
    substitute.qpCode = substitute.intent.getStringExtra("qPCode")
    substitute.qpTitle = substitute.intent.getStringExtra("qPTitle")
    substitute.answerCode = substitute.intent.getStringExtra("answerCode")
    // getIntExtra takes the field's current value as its default, so an absent key leaves the int
    // unchanged.
    substitute.showType = substitute.intent.getIntExtra("showType", substitute.showType)
    substitute.resultData = substitute.intent.getStringExtra("resultData")
    substitute.promptType = substitute.intent.getIntExtra("promptType", substitute.promptType)
    substitute.partId = substitute.intent.getIntExtra("partID", substitute.partId!!)
    substitute.partSign = substitute.intent.getIntExtra("partSign", substitute.partSign!!)
    substitute.specialId = substitute.intent.getStringExtra("specialID")
    substitute.level = substitute.intent.getIntExtra("level", substitute.level!!)
    substitute.questionPosition = substitute.intent.getIntExtra("questionPosition", substitute.questionPosition!!)
    substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType)
    substitute.bookType = substitute.intent.getIntExtra("bookType", substitute.bookType!!)
    // Here the elvis keeps the current string when the extra is absent, unlike the plain reads
    // above.
    substitute.workId = substitute.intent.getStringExtra("workID") ?: substitute.workId
    substitute.workType = substitute.intent.getStringExtra("workType") ?: substitute.workType
    substitute.userRanking = substitute.intent.getStringExtra("userRanking") ?: substitute.userRanking
    substitute.answerVersion = substitute.intent.getStringExtra("answerVersion") ?: substitute.answerVersion
    substitute.questionType = substitute.intent.getStringExtra("questionType")
  }
}
