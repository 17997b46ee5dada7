/*
 * Copies the four string intent extras itemName, workID, questionCode and answerCode into the
 * matching public fields of a CommonQuestionActivity when ARouter injects it.
 */
package com.gardavio.eng100.ixritix.pro.common;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class CommonQuestionActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is fetched on each inject, but these four string fields do not use
    // it.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CommonQuestionActivity substitute = (CommonQuestionActivity)target;
    substitute.itemName = substitute.getIntent().getStringExtra("itemName");
    substitute.workID = substitute.getIntent().getStringExtra("workID");
    substitute.questionCode = substitute.getIntent().getStringExtra("questionCode");
    substitute.answerCode = substitute.getIntent().getStringExtra("answerCode");
  }
}
