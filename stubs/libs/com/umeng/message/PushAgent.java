// Stand-in for Umeng push (com.umeng.message; the served 4.2.0 AAR fails bytecode verification on JDK 17): there is
// no push service here, so the device gets no registration id and register/enable report failure (on the main thread);
// the handlers set are kept and get no messages.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

    private static final String NO_SERVICE = "no push service here";
    private static PushAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UHandler messageHandler;
    private UHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void onAppStart() {
    }

    /** Empty: no registration was made. */
    public String getRegistrationId() {
        return "";
    }

    public void register(final IUmengRegisterCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", NO_SERVICE);
            }
        });
    }

    public void enable(final IUmengCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", NO_SERVICE);
            }
        });
    }

    public void setMessageHandler(UHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }
}
