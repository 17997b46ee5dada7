/*
 * Builds notifications for incoming push messages. getNotification first broadcasts the message's
 * jump fields under NotificationClickHandler.PUSH_ACTION, whatever the style, then uses a custom
 * RemoteViews layout when builder_id is 1 and the base handler's notification otherwise. On
 * Android O and later it registers a high-importance channel before building. Custom messages show
 * their payload in a long toast and are recorded as clicked.
 */
package app.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.gardavio.eng100.base.R;

import app.util.AppUtils;
import app.util.JsonUtils;

import java.util.Map;

public class NotificationMessageHandler extends UmengMessageHandler {

    private String TAG="MyUmengMessageHandler";
    /**
     * Channel id and display name passed to the channel registered for custom notifications on API
     * 26 and later.
     */
    private String channelId = "2002";
    private String channelName = TAG;

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage message) {
        String log = "dealWithCustomMessage:" + message.activity;
        // Posts to the calling thread's Looper; the click record uses the application context,
        // while the toast uses the context passed in.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                UTrack.getInstance(AppUtils.getAppContext()).trackMsgClick(message);
                Toast.makeText(context, message.custom, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public Notification getNotification(Context context, UMessage message) {
        String log = "getNotification:" + JsonUtils.toJson(message);
        // 广播推送中的跳转信息
        Map<String, String> map = message.extra;
        String activity = map.get("Activity");
        String fragment = map.get("FragMent");
        final String actionType = map.get("ActionType");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(NotificationClickHandler.PUSH_ACTION);
        intent.putExtra("Activity", activity);
        intent.putExtra("Fragment", fragment);
        intent.putExtra("ActionType", actionType);
        // The broadcast goes out when the notification is built, before the user taps it, and for
        // every builder_id.
        context.sendBroadcast(intent);
        switch (message.builder_id) {
            case 1:
                // 自定义通知样式
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    if (mNotificationManager != null) {
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                    Notification.Builder builder = new Notification.Builder(context, channelId);
                    // The notification_view layout gets title, text, a large icon bitmap and a
                    // small icon resource, all taken from the message.
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                    myNotificationView.setTextViewText(R.id.notification_title, message.title);
                    myNotificationView.setTextViewText(R.id.notification_text, message.text);
                    myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, message));
                    myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, message));
                    // setCustomContentView is used from O onward, and setContent in the branch for
                    // older versions; auto-cancel removes the notification when it is tapped.
                    builder.setCustomContentView(myNotificationView)
                            .setSmallIcon(getSmallIconId(context, message))
                            .setTicker(message.ticker)
                            .setAutoCancel(true);
                    return builder.build();
                } else {
                    Notification.Builder builder = new Notification.Builder(context);
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                    myNotificationView.setTextViewText(R.id.notification_title, message.title);
                    myNotificationView.setTextViewText(R.id.notification_text, message.text);
                    myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, message));
                    myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, message));
                    builder.setContent(myNotificationView)
                            .setSmallIcon(getSmallIconId(context, message))
                            .setTicker(message.ticker)
                            .setAutoCancel(true);
                    return builder.build();
                }
            default:
                // 其他builder_id使用默认通知
                return super.getNotification(context, message);
        }
    }
}
