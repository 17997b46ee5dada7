/*
 * Receiver for ACTION_CLOSE_SYSTEM_DIALOGS that reads the reason extra and reports home-key and
 * recent-apps presses to one listener as an int code. The codes come from the static fields, 0 and
 * 1 by default. Any other reason, a missing reason or no listener produces no call.
 */
package com.gardavio.eng100.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaskHomeKeyReceiver extends BroadcastReceiver {

    /**
     * Stays at the default 0; it is static and not final, so changing it alters the code every
     * receiver reports.
     */
    public static int homeKeyType;
    public static int recentAppsType = 1;

    public final String reasonKey = "reason";
    public final String recentAppsValue = "recentapps";
    public final String homeKeyValue = "homekey";

    private OnTaskHomeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
            String reason = intent.getStringExtra(reasonKey);
            if(reason != null){
                if(reason.equals(homeKeyValue)){
                    if(listener != null)
                        listener.onTaskHome(homeKeyType);
                }else if(reason.equals(recentAppsValue)){
                    if(listener != null)
                        listener.onTaskHome(recentAppsType);
                }
            }

        }
    }

    public void setOnTaskHomeListener(OnTaskHomeListener listener){
        this.listener = listener;
    }
    public interface OnTaskHomeListener{
        void onTaskHome(int taskReason);
    }
}
