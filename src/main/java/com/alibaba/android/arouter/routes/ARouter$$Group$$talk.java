/*
 * Adds "/talk/booklist" to the talk group's atlas as an activity route for BranoViaActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.wh.listen.talk.pro.BranoViaActivity;

import java.util.Map;

/**
 * "/talk/booklist": the talk-test book list.
 */
public class ARouter$$Group$$talk implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The null parameter map declares no arguments for automatic injection into that activity.
    atlas.put("/talk/booklist", RouteMeta.build(RouteType.ACTIVITY, BranoViaActivity.class, "/talk/booklist", "talk", null, -1, Integer.MIN_VALUE));
  }
}
