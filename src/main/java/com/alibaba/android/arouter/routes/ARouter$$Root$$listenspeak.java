package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Registers the route group "listenspeak" (what the ARouter compiler writes for each module).
 */
public class ARouter$$Root$$listenspeak implements IRouteRoot {

  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("listenspeak", ARouter$$Group$$listenspeak.class);
  }
}
