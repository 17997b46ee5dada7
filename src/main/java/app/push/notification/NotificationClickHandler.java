/*
 * Handles clicks on push notifications by deferring to the base handler for each action. Only
 * launchApp does more: after the base launch it reads three jump fields from the message extras
 * and, one second later, broadcasts them under PUSH_ACTION, the same action
 * NotificationMessageHandler sends.
 */
package app.push.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import app.util.JsonUtils;

import java.util.Map;

public class NotificationClickHandler extends UmengNotificationClickHandler {

    private static final String TAG = "g.s.a.a.j.v0.a";
    /**
     * The broadcast action shared by both push handlers; receivers must register for this exact
     * string.
     */
    public static String PUSH_ACTION = "TEACHER_NOTIFICATION_UMENG_PUSH_ACTION";


    @Override
    public void autoUpdate(Context context, UMessage uMessage) {
        String log = "autoUpdate:" + uMessage;
        super.autoUpdate(context, uMessage);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        String log = "dealWithCustomAction:" + uMessage;
        super.dealWithCustomAction(context, uMessage);
    }

    @Override
    public void dismissNotification(Context context, UMessage uMessage) {
        String log = "dismissNotification:" + uMessage;
        super.dismissNotification(context, uMessage);
    }

    @Override
    public void launchApp(final Context context, UMessage message) {
        String log = "launchApp:" + JsonUtils.toJson(message);
        super.launchApp(context, message);
        try {
            Map<String, String> map = message.extra;
            // The value read under "FragMent" is sent as the "Fragment" extra, so receivers use
            // the second spelling; a missing key yields a null extra, and a null extra map throws
            // inside the try and is caught.
            final String activity = map.get("Activity");
            final String fragment = map.get("FragMent");
            final String actionType = map.get("ActionType");
            // 延迟1秒发送跳转广播
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(PUSH_ACTION);
                    intent.putExtra("Activity", activity);
                    intent.putExtra("Fragment", fragment);
                    intent.putExtra("ActionType", actionType);
                    context.sendBroadcast(intent);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openActivity(Context context, UMessage uMessage) {
        String log = "openActivity:" + uMessage;
        super.openActivity(context, uMessage);
    }

    @Override
    public void openUrl(Context context, UMessage uMessage) {
        String log = "openUrl:" + uMessage;
        super.openUrl(context, uMessage);
    }
}
