/*
 * Exposes to React Native JavaScript, as module "RNNotification", calls that start and stop
 * NotificationService under a persisted on/off switch. startNotificationService first stops any
 * service this instance started, then starts a fresh one with the given settings only when the
 * stored switch is "1". mStarted records whether this instance started the service; it lives only
 * in memory and starts out false for each new instance. The switch is kept under "notificationOn"
 * in the same SharedPreferences file the service uses for device times.
 */
package com.evvirix.RNNotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RNNotificationModule extends ReactContextBaseJavaModule {
    ReactApplicationContext context;
    static final Object NULL = null;

    private boolean mStarted = false;

    public RNNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<String, Object>();
        // Lets JavaScript check the platform through the module's constants.
        constants.put("IsAndroid", true);
        return constants;
    }

    @ReactMethod
    public void startNotificationService(String language, String username, String url, String accessToken, ReadableArray devices, boolean value, Callback callback) {
        // Stopping first lets new settings replace the running ones; the null callback is allowed
        // because stop checks it.
        stopNotificationService(false, null);
        // Passing false leaves the stored switch as it is, so an earlier turn-off still blocks the
        // start.
        if (value) setNotificationOnOff("1");
        if (!getNotificationOnOff().equals("1")) {
            // The callback reports true even when the switch keeps the service from starting.
            callback.invoke(true);
            return;
        }

        if (mStarted) {
            callback.invoke(true);
            return;
        }

        Intent myIntent = new Intent(context, NotificationService.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("language", language);
        bundle.putString("username", username);
        bundle.putString("accessToken", accessToken);
        ArrayList<String> array = new ArrayList<String>();
        // Bundles cannot hold a ReadableArray, so the ids are copied into an ArrayList in the same
        // order.
        for (int i = 0; i < devices.size(); i++) {
            array.add(i, devices.getString(i));
        }
        bundle.putStringArrayList("devices", array);
        myIntent.putExtras(bundle);
        // The service reads these extras in onStartCommand.
        context.startService(myIntent);
        callback.invoke(true);
        mStarted = true;
    }

    @ReactMethod
    public void stopNotificationService(boolean turnOff, Callback callback) {
        // Turning off persists "0", so later starts with value false return without starting the
        // service.
        if (turnOff) setNotificationOnOff("0");

        // When this instance never started the service, no stop intent is sent, but a non-null
        // callback still gets true.
        if (!mStarted) {
            if (callback != null) callback.invoke(true);
            return;
        }

        Intent myIntent = new Intent(context, NotificationService.class);
        context.stopService(myIntent);
        if (callback != null) callback.invoke(true);

        mStarted = false;
    }

    /**
     * Defaults to "1" (on) when there is no stored value.
     */
    private String getNotificationOnOff() {
        String notificationOn = "1";
        try {
            Context ctx = context.getApplicationContext();
            if (ctx != null) {
                // Reads the same preferences file that NotificationService uses.
                SharedPreferences preferences = ctx.getSharedPreferences(NotificationService.class.getName(), Context.MODE_PRIVATE);
                notificationOn = preferences.getString("notificationOn", "1");
            }
        } catch (Exception e) {
            notificationOn = "1";
        }
        return notificationOn;
    }

    private void setNotificationOnOff(String onOff) {
        // An empty value is ignored.
        if (onOff.equals("")) return;
        try {
            Context ctx = context.getApplicationContext();
            if (ctx != null) {
                SharedPreferences preferences = ctx.getSharedPreferences(NotificationService.class.getName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("notificationOn", onOff);
                // commit writes synchronously, so the next getNotificationOnOff sees the new
                // value; write failures are ignored and leave the old value.
                editor.commit();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public  String getName() {
        return "RNNotification";
    }


}
