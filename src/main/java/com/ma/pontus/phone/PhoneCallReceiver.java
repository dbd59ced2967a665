package com.ma.pontus.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns phone state broadcasts into call events. Ringing then offhook then idle reports received,
 * answered, then ended. Ringing then idle reports received, then missed. Offhook then idle reports
 * outgoing started, then outgoing ended.
 */
public class PhoneCallReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneCallReceiver";

    //The receiver will be recreated whenever android feels like it.
    //We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    /**
     * Kept static because each broadcast may arrive on a new receiver instance.
     */
    private static String savedNumber;  //because the passed incoming is only valid in ringing

    /**
     * There is only one static listener. Each setListener call replaces the previous one, and null
     * means events are tracked but not reported.
     */
    private static OnPhoneCallListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Only the number is stored here. The outgoing-started event fires later, when the
            // state becomes offhook.
            savedNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        } else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // A state string that matches none of the three values stays 0, which equals
            // CALL_STATE_IDLE, so it is handled as idle.
            int state = 0;
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))
                state = TelephonyManager.CALL_STATE_IDLE;
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
                state = TelephonyManager.CALL_STATE_RINGING;

            onCallStateChanged(context, state, number);
        }
    }

    //Callbacks for the call state transitions
    public interface OnPhoneCallListener {
            void onIncomingCallReceived(String number, Date date);
            void onIncomingCallAnswered(String number, Date date);
            void onIncomingCallEnded(String number, Date date, Date end);
            void ontOutgoingCallStarted(String number, Date date);
            void onOutgoingCallEnded(String number, Date date, Date end);
            void onMissedCall(String number, Date date);
    }

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
            // Repeated broadcasts of the same state are ignored, so each transition fires at most
            // one callback.
            if(lastState == state) return;

            switch(state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    isIncoming = true;
                    // The start time is set at ringing so that a missed call still reports when it
                    // rang.
                    callStartTime = new Date();
                    savedNumber = number;
                    if (mListener != null)
                        mListener.onIncomingCallReceived(number, callStartTime);

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //Transition of ringing->offhook is the pickup of an incoming call, otherwise an outgoing call started
                    if(lastState != TelephonyManager.CALL_STATE_RINGING) {
                        isIncoming = false;
                        callStartTime = new Date();
                        if (mListener != null)
                            mListener.ontOutgoingCallStarted(savedNumber, callStartTime);
                    } else {
                        isIncoming = true;
                        callStartTime = new Date();
                        if (mListener != null)
                            mListener.onIncomingCallAnswered(savedNumber, callStartTime);
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    //Went to idle- this is the end of a call.  What type depends on previous state(s)
                    if(lastState == TelephonyManager.CALL_STATE_RINGING) {
                        //Ring but no pickup-  a miss
                        if (mListener != null)
                            mListener.onMissedCall(savedNumber, callStartTime);
                    }
                    else if(isIncoming){
                        if (mListener != null)
                            mListener.onIncomingCallEnded(savedNumber, callStartTime, new Date());
                    }
                    else{
                        if (mListener != null)
                            mListener.onOutgoingCallEnded(savedNumber, callStartTime, new Date());
                    }
                    break;
            }
            // Updated only after dispatch, so each branch above compares against the previous
            // state.
            lastState = state;
    }

    public static void setListener(OnPhoneCallListener listener) {
        mListener = listener;
    }

}
