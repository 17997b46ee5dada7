package com.wh.listen.speak.test;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * ARouter injector of ListenSpeakLastController (the class ARouter's compiler would generate for its
 * Autowired fields); an absent extra keeps the field's default.
 */
public class ListenSpeakLastController$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    ListenSpeakLastController substitute = (ListenSpeakLastController)target;
    Bundle extras = substitute.getIntent().getExtras();
    if (extras == null) return;
    substitute.isUpload = extras.getBoolean("isUpload", substitute.isUpload);
    substitute.answerCode = extras.getString("answerCode", substitute.answerCode);
    substitute.qPCode = extras.getString("qPCode", substitute.qPCode);
    substitute.qPTitle = extras.getString("qPTitle", substitute.qPTitle);
    substitute.data = extras.getString("data", substitute.data);
    substitute.workID = extras.getString("workID", substitute.workID);
    substitute.answerType = extras.getInt("answerType", substitute.answerType);
  }
}
