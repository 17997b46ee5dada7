/*
 * Fills a DialogPromptWindow's title, content, button labels and button colours from its arguments
 * Bundle when ARouter injects it. Each getString and getInt passes the field's current value as
 * its default, so a key the caller leaves out keeps the value the field already held.
 */
package com.wh.tlbfb.qv.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class DialogPromptWindow$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DialogPromptWindow substitute = (DialogPromptWindow)target;
    // The dialog must be created with an arguments Bundle, because getArguments() is dereferenced
    // for every key read here.
    substitute.title = substitute.getArguments().getString("title", substitute.title);
    substitute.content = substitute.getArguments().getString("content", substitute.content);
    substitute.actionLeft = substitute.getArguments().getString("actionLeft", substitute.actionLeft);
    substitute.actionRight = substitute.getArguments().getString("actionRight", substitute.actionRight);
    substitute.actionLeftBackgroundColor = substitute.getArguments().getInt("actionLeftBackgroundColor", substitute.actionLeftBackgroundColor);
    substitute.actionRightBackgroundColor = substitute.getArguments().getInt("actionRightBackgroundColor", substitute.actionRightBackgroundColor);
    substitute.actionLeftTextColor = substitute.getArguments().getInt("actionLeftTextColor", substitute.actionLeftTextColor);
    substitute.actionRightTextColor = substitute.getArguments().getInt("actionRightTextColor", substitute.actionRightTextColor);
  }
}
