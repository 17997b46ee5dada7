package app.push;

import com.gardavio.eng100.base.app.App;
import com.umeng.message.PushAgent;

import app.push.notification.NotificationClickHandler;
import app.push.notification.NotificationMessageHandler;

/**
 * Push set-up at process start: the handlers that build the notifications and react to their
 * clicks. Registration with the push service waits for the agreement (AppBootstrap).
 */
public class PushInit {
    public static void init(App app) {
        PushAgent pushAgent = PushAgent.getInstance(app);
        pushAgent.setMessageHandler(new NotificationMessageHandler());
        pushAgent.setNotificationClickHandler(new NotificationClickHandler());
    }
}
