package app.util;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends custom analytics events through Umeng.
 */
public class EventTracker {

    /**
     * keyValues come in pairs: key, value, key, value ...
     */
    public static void trackEventPairs(String eventId, String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        MobclickAgent.onEvent(AppUtils.getAppContext(), eventId, map);
    }

    public static void trackEventObject(String eventId, Map<String, Object> map) {
        MobclickAgent.onEventObject(AppUtils.getAppContext(), eventId, map);
    }
}
