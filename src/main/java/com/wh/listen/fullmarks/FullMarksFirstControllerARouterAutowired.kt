/*
 * Copies a FullMarksFirstController's intent extras into its @Autowired fields, one extra per
 * field of the same name. Int extras fall back to the field's current value, nullable String
 * fields take getStringExtra's result as it is, and the three non-null Strings keep their current
 * value when the extra is missing.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksFirstController$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  /**
   * target must be a FullMarksFirstController, or the cast throws ClassCastException, and its
   * intent must already be set because every field is read from it.
   */
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as FullMarksFirstController
    // A missing partID keeps the current value, 0 by default; the !! unwraps the nullable Int only
    // to supply that default.
    substitute.partID = substitute.intent.getIntExtra("partID", substitute.partID!!)
    // Nullable String extras have no fallback: a missing key sets the field to null and replaces
    // its "" initial value. The non-null version, workID and workType keep theirs.
    substitute.partName = substitute.intent.getStringExtra("partName")
    substitute.partSign = substitute.intent.getIntExtra("partSign", substitute.partSign!!)
    substitute.specialID = substitute.intent.getStringExtra("specialID")
    substitute.specialTitle = substitute.intent.getStringExtra("specialTitle")
    substitute.level = substitute.intent.getIntExtra("level", substitute.level!!)
    substitute.levelName = substitute.intent.getStringExtra("levelName")
    substitute.bookCode = substitute.intent.getStringExtra("bookCode")
    substitute.questionType = substitute.intent.getStringExtra("questionType")
    substitute.typeName = substitute.intent.getStringExtra("typeName")
    substitute.answerCode = substitute.intent.getStringExtra("answerCode")
    substitute.answerDate = substitute.intent.getStringExtra("answerDate")
    substitute.rightRate = substitute.intent.getStringExtra("rightRate")
    substitute.status = substitute.intent.getStringExtra("status")
    substitute.dataStatus = substitute.intent.getStringExtra("dataStatus")
    substitute.userMark = substitute.intent.getStringExtra("userMark")
    substitute.isAnswered = substitute.intent.getStringExtra("isAnswered")
    substitute.userRanking = substitute.intent.getStringExtra("userRanking")
    substitute.cell = substitute.intent.getIntExtra("cell", substitute.cell!!)
    // bookType and answerType are non-null Ints, so their current values serve as defaults
    // directly.
    substitute.bookType = substitute.intent.getIntExtra("bookType", substitute.bookType)
    substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType)
    substitute.bookTitle = substitute.intent.getStringExtra("bookTitle")
    substitute.qPTitle = substitute.intent.getStringExtra("qPTitle")
    substitute.version = substitute.intent.getStringExtra("version") ?: substitute.version
    substitute.workID = substitute.intent.getStringExtra("workID") ?: substitute.workID
    substitute.workType = substitute.intent.getStringExtra("workType") ?: substitute.workType
    substitute.qPCode = substitute.intent.getStringExtra("qPCode")
  }
}
