/*
 * Fills ListenSpeakController's fields from the intent's extras Bundle when ARouter calls inject
 * with that controller. Keys match the field names, including the capital P of qPCode and qPTitle.
 * With no extras at all, the method returns at once and leaves every field as it was. Otherwise
 * each Bundle getter takes the field as its default, so a missing key, or for strings an explicit
 * null, leaves the field unchanged.
 */
package com.wh.listen.speak.test;

import android.os.Bundle;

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
    // as ARouter's generated injectors do, a field keeps its default where the route gives no value
    Bundle extras = substitute.getIntent().getExtras();
    if (extras == null) return;
    substitute.bookCode = extras.getString("bookCode", substitute.bookCode);
    // getInt and getBoolean also return the default when the key holds a value of another type, so
    // an extra put as a string is ignored here.
    substitute.bookType = extras.getInt("bookType", substitute.bookType);
    substitute.answerType = extras.getInt("answerType", substitute.answerType);
    substitute.answerCode = extras.getString("answerCode", substitute.answerCode);
    substitute.qPCode = extras.getString("qPCode", substitute.qPCode);
    substitute.qPTitle = extras.getString("qPTitle", substitute.qPTitle);
    substitute.version = extras.getString("version", substitute.version);
    substitute.workID = extras.getString("workID", substitute.workID);
    substitute.actionType = extras.getInt("actionType", substitute.actionType);
    substitute.resultData = extras.getString("resultData", substitute.resultData);
    substitute.currentPager = extras.getInt("currentPager", substitute.currentPager);
    substitute.isTestReview = extras.getBoolean("isTestReview", substitute.isTestReview);
  }
}
