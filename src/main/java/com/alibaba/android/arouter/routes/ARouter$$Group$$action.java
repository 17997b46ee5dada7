/*
 * Adds the "/action/prompt" route of the action group to the atlas as a fragment route for
 * DialogPromptWindow.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.wh.tlbfb.qv.ui.DialogPromptWindow;

import java.util.Map;

/**
 * The group of the @Route("/action/prompt") dialog fragment.
 */
public class ARouter$$Group$$action implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map pairs each injectable argument with a type code: the four texts share one code and
    // the four colours another, so a field whose type changes needs its code changed too.
    atlas.put("/action/prompt", RouteMeta.build(RouteType.FRAGMENT, DialogPromptWindow.class, "/action/prompt", "action", new java.util.HashMap<String, Integer>(){{put("title", 8); put("content", 8); put("actionLeft", 8); put("actionRight", 8); put("actionLeftBackgroundColor", 3); put("actionRightBackgroundColor", 3); put("actionLeftTextColor", 3); put("actionRightTextColor", 3); }}, -1, Integer.MIN_VALUE));
  }
}
