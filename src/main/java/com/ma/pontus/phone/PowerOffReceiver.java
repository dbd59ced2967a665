/*
 * Handles every intent it receives the same way, without checking the action. It sets
 * set_BleConnectedOnceAfeterBooting in SessionBLE to false and logs "Power Off".
 */
package com.ma.pontus.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.util.Log;

public class PowerOffReceiver extends BroadcastReceiver
{
    private String TAG = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SessionBLE bleSession = new SessionBLE(context);
        bleSession.set_BleConnectedOnceAfeterBooting(false);
        Log.d(TAG, "Power Off");
    }


}
