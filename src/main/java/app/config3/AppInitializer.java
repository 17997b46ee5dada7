package app.config3;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;

import app.crash.CrashHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Start-up of the shared layer: installs the crash handler, loads every ARouter route group and
 * starts ARouter.
 */
public class AppInitializer {
    /**
     * The modules whose ARouter$$Root$$ classes name the route groups ("arouterapi" is ARouter's own).
     * ARouter finds roots itself only by scanning the dex files of an installed APK, so the groups are
     * loaded here by name before it starts.
     */
    private static final String[] ROUTE_MODULES = {"arouterapi", "wh_homework", "fullmarks", "listen", "listenspeak",
            "main", "question", "action", "talk"};

    public static void init(Application application) {
        CrashHandler.getInstance().init(application);
        for (String module : ROUTE_MODULES) {
            try {
                IRouteRoot root = (IRouteRoot) Class.forName("com.alibaba.android.arouter.routes.ARouter$$Root$$" + module)
                        .newInstance();
                Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
                root.loadInto(groups);
                for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                    LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
                }
            } catch (ClassNotFoundException e) {
                // that module is not in this build
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ARouter.init(application);
    }
}
