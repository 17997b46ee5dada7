package com.wh.listen.speak.test;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * ARouter injector of ListenSpeakController (the class ARouter's compiler would generate for its
 * Autowired fields).
 */
public class ListenSpeakController$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ListenSpeakController substitute = (ListenSpeakController)target;
    substitute.bookCode = substitute.getIntent().getStringExtra("bookCode");
    substitute.bookType = substitute.getIntent().getIntExtra("bookType", substitute.bookType);
    substitute.answerType = substitute.getIntent().getIntExtra("answerType", substitute.answerType);
    substitute.answerCode = substitute.getIntent().getStringExtra("answerCode");
    substitute.qPCode = substitute.getIntent().getStringExtra("qPCode");
    substitute.qPTitle = substitute.getIntent().getStringExtra("qPTitle");
    substitute.version = substitute.getIntent().getStringExtra("version");
    substitute.workID = substitute.getIntent().getStringExtra("workID");
    substitute.actionType = substitute.getIntent().getIntExtra("actionType", substitute.actionType);
  }
}
