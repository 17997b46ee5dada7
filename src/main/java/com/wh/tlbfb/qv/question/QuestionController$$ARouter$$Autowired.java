/*
 * Copies the question screen's launch extras into its fields when ARouter injects the target,
 * which must be a QuestionController or the cast throws. String extras replace their field and
 * become null when absent. Int and boolean extras pass the field's current value as their default,
 * so a missing extra keeps whatever the field held before inject ran.
 */
package com.wh.tlbfb.qv.question;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class QuestionController$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    QuestionController substitute = (QuestionController)target;
    substitute.bookCode = substitute.getIntent().getStringExtra("bookCode");
    // Example: with no "bookType" extra, getIntExtra returns bookType's current value and the
    // field stays unchanged. A missing "bookCode" extra, by contrast, sets bookCode to null.
    substitute.bookType = substitute.getIntent().getIntExtra("bookType", substitute.bookType);
    substitute.answerType = substitute.getIntent().getIntExtra("answerType", substitute.answerType);
    substitute.answerCode = substitute.getIntent().getStringExtra("answerCode");
    substitute.resultData = substitute.getIntent().getStringExtra("resultData");
    substitute.qPCode = substitute.getIntent().getStringExtra("qPCode");
    substitute.qPTitle = substitute.getIntent().getStringExtra("qPTitle");
    substitute.currentPager = substitute.getIntent().getIntExtra("currentPager", substitute.currentPager);
    substitute.isTestReview = substitute.getIntent().getBooleanExtra("isTestReview", substitute.isTestReview);
    substitute.version = substitute.getIntent().getStringExtra("version");
    substitute.workID = substitute.getIntent().getStringExtra("workID");
    substitute.actionType = substitute.getIntent().getIntExtra("actionType", substitute.actionType);
    substitute.isPromptQuestion = substitute.getIntent().getBooleanExtra("isPromptQuestion", substitute.isPromptQuestion);
  }
}
