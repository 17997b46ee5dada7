/*
 * Copies launch-intent extras into a FullMarksAnswerController's fields when ARouter injects it,
 * often under keys that differ from the field names. Int and boolean reads fall back to the
 * field's current value, and a null nullable int is replaced by a fixed default. String reads
 * without a fallback overwrite the field.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksAnswerController$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService =
        ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as FullMarksAnswerController
    // A missing string extra sets a nullable field to null; version, workID and workType keep their value.
    substitute.bookCode = substitute.getIntent().getStringExtra("bookCode")
    // A present extra always wins; otherwise a null partId becomes 0, as level and
    // questionPosition do below.
    substitute.partId = substitute.getIntent().getIntExtra("partID", substitute.partId ?: 0)
    // Keys and fields differ: partName fills unitId, specialTitle fills sectionCode, levelName
    // fills uniqueTag and typeName fills paperId.
    substitute.unitId = substitute.getIntent().getStringExtra("partName")
    substitute.specialId = substitute.getIntent().getStringExtra("specialID")
    substitute.sectionCode = substitute.getIntent().getStringExtra("specialTitle")
    substitute.level = substitute.getIntent().getIntExtra("level", substitute.level ?: 0)
    substitute.uniqueTag = substitute.getIntent().getStringExtra("levelName")
    substitute.questionType = substitute.getIntent().getStringExtra("questionType")
    substitute.paperId = substitute.getIntent().getStringExtra("typeName")
    // Only partSign defaults to 1, so no extra and a null field give 1, not 0.
    substitute.partSign = substitute.getIntent().getIntExtra("partSign", substitute.partSign ?: 1)
    substitute.questionPosition =
        substitute.getIntent().getIntExtra("cell", substitute.questionPosition ?: 0)
    // bookType, answerType, pagerIndex, reviewMode and mode are non-null, so a missing extra
    // leaves them unchanged.
    substitute.bookType = substitute.getIntent().getIntExtra("bookType", substitute.bookType)
    substitute.answerType = substitute.getIntent().getIntExtra("answerType", substitute.answerType)
    substitute.answerCode = substitute.getIntent().getStringExtra("answerCode")
    substitute.resultData = substitute.getIntent().getStringExtra("resultData")
    substitute.qPCode = substitute.getIntent().getStringExtra("qPCode")
    substitute.qPTitle = substitute.getIntent().getStringExtra("qPTitle")
    // currentPager fills pagerIndex, isTestReview fills reviewMode, actionType fills mode and
    // isPromptQuestion fills answerLoaded.
    substitute.pagerIndex = substitute.getIntent().getIntExtra("currentPager", substitute.pagerIndex)
    substitute.reviewMode = substitute.getIntent().getBooleanExtra("isTestReview", substitute.reviewMode)
    substitute.answerVersion = substitute.getIntent().getStringExtra("version") ?: substitute.answerVersion
    substitute.workID = substitute.getIntent().getStringExtra("workID") ?: substitute.workID
    substitute.workType = substitute.getIntent().getStringExtra("workType") ?: substitute.workType
    substitute.mode = substitute.getIntent().getIntExtra("actionType", substitute.mode)
    substitute.answerLoaded =
        substitute.getIntent().getBooleanExtra("isPromptQuestion", substitute.answerLoaded)
  }
}
