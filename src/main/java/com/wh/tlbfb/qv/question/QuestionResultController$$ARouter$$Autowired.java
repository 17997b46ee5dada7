/*
 * Copies the result screen's launch extras into its fields when ARouter injects a
 * QuestionResultController; a target of another type makes the cast throw. String extras replace
 * their field and are null when absent. Int and boolean extras fall back to the field's current
 * value, so those keep their declared defaults when the caller leaves them out.
 */
package com.wh.tlbfb.qv.question;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class QuestionResultController$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    QuestionResultController substitute = (QuestionResultController)target;
    substitute.answerCode = substitute.getIntent().getStringExtra("answerCode");
    substitute.resultData = substitute.getIntent().getStringExtra("resultData");
    substitute.questionInfo = substitute.getIntent().getStringExtra("questionInfo");
    substitute.showType = substitute.getIntent().getIntExtra("showType", substitute.showType);
    substitute.isPromptQuestionSuccess = substitute.getIntent().getBooleanExtra("isPromptQuestionSuccess", substitute.isPromptQuestionSuccess);
    substitute.promptType = substitute.getIntent().getIntExtra("promptType", substitute.promptType);
    substitute.answerType = substitute.getIntent().getIntExtra("answerType", substitute.answerType);
    substitute.qPCode = substitute.getIntent().getStringExtra("qPCode");
    substitute.qPTitle = substitute.getIntent().getStringExtra("qPTitle");
    // The field is named workId but the key is "workID", the same key the question screen reads. A
    // caller must put "workID" for the value to arrive.
    substitute.workId = substitute.getIntent().getStringExtra("workID");
    substitute.bookCode = substitute.getIntent().getStringExtra("bookCode");
    substitute.bookType = substitute.getIntent().getIntExtra("bookType", substitute.bookType);
    substitute.userRanking = substitute.getIntent().getStringExtra("userRanking");
    substitute.version = substitute.getIntent().getStringExtra("version");
  }
}
