/*
 * Starts TestService when a broadcast arrives and the connectivity check reports a connection, and
 * stops it otherwise.
 */
package com.landario.champ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        if(CheckInternetConnection.getConnectivityStatusOnly(context)){
            context.startService(new Intent(context,TestService.class));
        }else{
            context.stopService(new Intent(context,TestService.class));
        }
    }
}
