package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Registers the route group "fullmarks" (what the ARouter compiler writes for each module).
 */
public class ARouter$$Root$$fullmarks implements IRouteRoot {

  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("fullmarks", ARouter$$Group$$fullmarks.class);
  }
}
