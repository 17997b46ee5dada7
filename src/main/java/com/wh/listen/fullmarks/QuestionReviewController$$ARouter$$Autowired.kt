/*
 * Sets seven string fields of QuestionReviewController from the intent extras when ARouter injects
 * it. There is no fallback: every read uses getStringExtra, so a missing extra, or one put as
 * another type, writes null over whatever the field held.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills /fullmarks/wrongquestionreview's fields from the intent extras with the same key names.
 */
class `QuestionReviewController$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as QuestionReviewController
    substitute.specialItemID = substitute.intent.getStringExtra("specialItemID")
    substitute.specialItemName = substitute.intent.getStringExtra("specialItemName")
    substitute.questionType = substitute.intent.getStringExtra("questionType")
    substitute.bookCode = substitute.intent.getStringExtra("bookCode")
    substitute.questionTypeName = substitute.intent.getStringExtra("questionTypeName")
    substitute.workID = substitute.intent.getStringExtra("workID")
    substitute.workType = substitute.intent.getStringExtra("workType")
  }
}
