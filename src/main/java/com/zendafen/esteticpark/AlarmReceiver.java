/*
 * Handles an alarm broadcast by starting NotificationService, as a foreground service on API 26
 * and later, and logs a line to standard output.
 */
package com.zendafen.esteticpark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, NotificationService.class);
        // The data URI is built from the current time in milliseconds, so each service intent
        // differs under Intent.filterEquals.
        service.setData ( Uri.parse ( "custom://" + System.currentTimeMillis () ) );

        // On API 26+ a service started this way must call startForeground, which
        // NotificationService does in its matching branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService ( context, service );
        } else {
            context.startService ( service );
        }
        System.out.println("notificara");
    }
}
