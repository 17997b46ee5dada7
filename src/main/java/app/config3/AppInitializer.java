package app.config3;

import android.app.Application;

/**
 * Umeng构建初始化
 */
public class AppInitializer {
    public static void init(Application application) {
    }
}
