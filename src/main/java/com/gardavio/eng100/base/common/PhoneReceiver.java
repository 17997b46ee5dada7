/*
 * Broadcast receiver that turns phone activity into two callbacks on an optional
 * PhoneCallListener. An outgoing-call broadcast reports a start at once. Any other broadcast it
 * receives registers phoneStateListener with the TelephonyManager, which then maps ringing to a
 * start and idle to an end. The listener given to the constructor is the only target, so with the
 * no-argument constructor every callback is skipped.
 */
package com.gardavio.eng100.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver {

    public interface PhoneCallListener{
        void onCallStarted();
        void onCallEnded();
    }
    private PhoneCallListener callListener;

    public PhoneReceiver() {

    }
    public PhoneReceiver(PhoneCallListener listener) {
        this.callListener = listener;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){

            if(callListener != null)
                callListener.onCallStarted();
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneStateListener,  PhoneStateListener.LISTEN_CALL_STATE);
        }

    }
    /**
     * Built as a field initializer, so it exists before either constructor body runs and is the
     * instance every registration passes.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state){
                case TelephonyManager.CALL_STATE_RINGING://响铃中
                    if(callListener != null)
                        callListener.onCallStarted();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                    // Off-hook reports neither start nor end, so a call that rings and is answered
                    // gives one start, then one end at idle.
                    break;
                case TelephonyManager.CALL_STATE_IDLE://空闲
                    if(callListener != null)
                        callListener.onCallEnded();
                    break;
            }
        }
    };
}
