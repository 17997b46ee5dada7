/*
 * Copies the string extras of the Intent that started an EditHomeworkActivity into that activity's
 * public @Autowired fields. It does this when the activity calls ARouter's inject in initContent.
 * Each field reads the extra whose key matches its name, so a missing extra leaves that field
 * null.
 */
package com.wh.teacher.homework;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class EditHomeworkActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    EditHomeworkActivity substitute = (EditHomeworkActivity)target;
    // Direct field assignment is why the matching activity fields must stay public. The extra keys
    // must match the names the caller put into the Intent.
    substitute.beginTimeStr = substitute.getIntent().getStringExtra("beginTimeStr");
    substitute.endTimeStr = substitute.getIntent().getStringExtra("endTimeStr");
    substitute.createTime = substitute.getIntent().getStringExtra("createTime");
    substitute.bookTitle = substitute.getIntent().getStringExtra("bookTitle");
    substitute.questionTitle = substitute.getIntent().getStringExtra("questionTitle");
    substitute.workID = substitute.getIntent().getStringExtra("workID");
    substitute.status = substitute.getIntent().getStringExtra("status");
  }
}
