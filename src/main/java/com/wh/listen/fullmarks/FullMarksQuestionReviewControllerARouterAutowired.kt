/*
 * Fills the review controller's route fields from its launching intent. inject casts its argument
 * to that controller, so any other target throws ClassCastException. Int and boolean extras fall
 * back to the field's current value when the extra is absent. Absent string extras become null,
 * except version, reviewUrl, workID and workType, which become "".
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksQuestionReviewController$$ARouter$$Autowired` : ISyringe {

  private var serializationService:SerializationService? = null


   override fun inject(target: Any) {
       serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
       target as FullMarksQuestionReviewController
       target.bookCode = target.getIntent().getStringExtra("bookCode")
       target.bookTitle = target.getIntent().getStringExtra("bookTitle")
       target.bookType = target.getIntent().getIntExtra("bookType", target.bookType)
       target.answerType = target.getIntent().getIntExtra("answerType", target.answerType)
       target.answerCode = target.getIntent().getStringExtra("answerCode")
       target.resultData = target.getIntent().getStringExtra("resultData")
       target.qPCode = target.getIntent().getStringExtra("qPCode")
       target.qPTitle = target.getIntent().getStringExtra("qPTitle")
       target.currentPager = target.getIntent().getIntExtra("currentPager", target.currentPager)
       target.isTestReview = target.getIntent().getBooleanExtra("isTestReview", target.isTestReview)
       // The field's default of "1" is lost here: a missing extra yields "".
       target.version = target.getIntent().getStringExtra("version") ?: ""
       target.reviewUrl = target.getIntent().getStringExtra("reviewUrl") ?: ""
       target.workID = target.getIntent().getStringExtra("workID") ?: ""
       target.workType = target.getIntent().getStringExtra("workType") ?: ""
       target.actionType = target.getIntent().getIntExtra("actionType", target.actionType)
       target.isPromptQuestion = target.getIntent().getBooleanExtra("isPromptQuestion", target.isPromptQuestion)

       // The fallback values are read through !!, so cell, partID, partSign and level must be
       // non-null when inject runs. Their defaults are 0, 0, 1 and 0.
       target.cell = target.getIntent().getIntExtra("cell", target.cell!!)
       target.partID = target.getIntent().getIntExtra("partID", target.partID!!)
       target.partSign = target.getIntent().getIntExtra("partSign", target.partSign!!)

       // 获取分类信息
       target.specialID = target.getIntent().getStringExtra("specialID")
       target.specialTitle = target.getIntent().getStringExtra("specialTitle")
       target.level = target.getIntent().getIntExtra("level", target.level!!)
       target.levelName = target.getIntent().getStringExtra("levelName")
       target.questionType = target.getIntent().getStringExtra("questionType")
       target.typeName = target.getIntent().getStringExtra("typeName")
   }
}
