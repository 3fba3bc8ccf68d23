/*
 * When a broadcast arrives, starts NotificationService with an extras bundle holding a single
 * "foo" entry, while the service's onStartCommand reads its settings from other extras keys.
 */
package com.evvirix.RNNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("lrr", "onReceive");
        Intent myIntent = new Intent(context, NotificationService.class);
        Bundle bundle = new Bundle();
        bundle.putString("foo", "bar");
        myIntent.putExtras(bundle);
        context.startService(myIntent);

    }
}
