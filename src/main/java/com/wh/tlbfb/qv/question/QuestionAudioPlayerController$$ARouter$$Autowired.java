/*
 * Fills the audio player screen's fields from its launch Intent when ARouter injects it. bookCode
 * comes from "bookCode", questionCode from the "qPCode" extra and questionTitle from "qPTitle".
 * getStringExtra has no default here, so a missing extra leaves its field null.
 */
package com.wh.tlbfb.qv.question;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class QuestionAudioPlayerController$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    QuestionAudioPlayerController substitute = (QuestionAudioPlayerController)target;
    substitute.bookCode = substitute.getIntent().getStringExtra("bookCode");
    substitute.questionCode = substitute.getIntent().getStringExtra("qPCode");
    substitute.questionTitle = substitute.getIntent().getStringExtra("qPTitle");
  }
}
