/*
 * Copies a ListenSpeakFirstController's intent extras into its fields, passing each field's
 * current value as the fallback. Senders must use exactly these keys and types.
 */
package com.wh.listen.speak.test;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * ARouter injector of ListenSpeakFirstController (the class ARouter's compiler would generate for its
 * Autowired fields, under the extra names its route lists); an absent extra keeps the field's default.
 */
public class ListenSpeakFirstController$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    // target must be a ListenSpeakFirstController, or the cast throws ClassCastException.
    ListenSpeakFirstController substitute = (ListenSpeakFirstController)target;
    Bundle extras = substitute.getIntent().getExtras();
    // With no extras bundle at all, every field is left as it is.
    if (extras == null) return;
    substitute.bookCode = extras.getString("bookCode", substitute.bookCode);
    substitute.answerCode = extras.getString("answerCode", substitute.answerCode);
    substitute.answerDate = extras.getString("answerDate", substitute.answerDate);
    substitute.status = extras.getString("status", substitute.status);
    substitute.dataStatus = extras.getString("dataStatus", substitute.dataStatus);
    substitute.userMark = extras.getString("userMark", substitute.userMark);
    substitute.isAnswered = extras.getString("isAnswered", substitute.isAnswered);
    substitute.userRanking = extras.getString("userRanking", substitute.userRanking);
    // bookType and answerType are read as ints; an extra put under another type makes getInt
    // return the field's current value.
    substitute.bookType = extras.getInt("bookType", substitute.bookType);
    substitute.answerType = extras.getInt("answerType", substitute.answerType);
    substitute.bookTitle = extras.getString("bookTitle", substitute.bookTitle);
    // Three keys differ from the fields they fill: qPTitle sets partTitle, workID sets workId and
    // qPCode sets qpCode.
    substitute.partTitle = extras.getString("qPTitle", substitute.partTitle);
    substitute.version = extras.getString("version", substitute.version);
    substitute.workId = extras.getString("workID", substitute.workId);
    substitute.qpCode = extras.getString("qPCode", substitute.qpCode);
  }
}
