/*
 * Runs a started service that polls a server every five seconds for device alarms and posts a
 * notification for each alarm newer than the time stored for that device. onStartCommand copies
 * the request settings from the intent extras into fields, puts the service in the foreground and
 * schedules one TimerTask on a shared Timer. Each tick refreshes the foreground notification,
 * POSTs the settings plus each device's stored last-update time as JSON, and reads the reply. The
 * per-device times live in SharedPreferences named after this class, keyed by device id, and the
 * task advances them after each reply. The id field counts notifications and is advanced by both
 * notification methods.
 */
package com.evvirix.RNNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
  private static final String TAG = "Gator3Notification";
  /**
   * Created on the first start and reused by later starts; cancelling it in onDestroy also
   * discards the scheduled task.
   */
  private Timer mTimer;
  /**
   * Non-null once scheduled, which stops a repeated onStartCommand from scheduling a second
   * polling task.
   */
  private TimerTask mUpdateTask;
  private String mFetchURL = "";
  private String mAccessToken = "";
  private String mLanguage = "";
  private String mUsername = "";
  /**
   * Device ids from the "devices" extra; the request's devices and lastUpdates arrays are both
   * built from it, index for index.
   */
  private ArrayList<String> mDevices = null;

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is refused, so the service runs only through startService and stopService.
    return null;
  }

  /**
   * Advanced before each notification; makeNotification uses the new value as the notification id,
   * so each alarm gets its own entry.
   */
  public int id;
  @Override
  public void onCreate() {
    Log.i(TAG, "lrronCreate");
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "lrronDestroy");
    // Cancelling the Timer ends polling; a tick already running is allowed to finish.
    if (mTimer != null)
      mTimer.cancel();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The system passes a null intent when it recreates this sticky service after killing it; no
    // settings exist then, so nothing is scheduled.
    if (intent == null)
      return START_NOT_STICKY;
    // Each start overwrites all five settings, and the running task reads these fields on every
    // tick, so a new start changes the next request without rescheduling; a missing key leaves its
    // field null.
    mFetchURL = intent.getExtras().getString("url");
    mAccessToken = intent.getExtras().getString("accessToken");
    mLanguage = intent.getExtras().getString("language");
    mUsername = intent.getExtras().getString("username");
    mDevices = intent.getExtras().getStringArrayList("devices");

    // Start the timer task
    if (mTimer == null) {
      mTimer = new Timer(getClass().getName());
    }
    // Foreground status is requested on every start, before the polling task exists.
    makeForegroundNotification();
    if (mUpdateTask == null) {
      mUpdateTask = getTimerTask();
      // First run after 1000 ms, then 5000 ms after each previous run began; Timer uses one
      // thread, so doWork never overlaps itself and a slow request pushes later runs back.
      mTimer.schedule(mUpdateTask, 1000, 5000);
    }
    // START_STICKY asks the system to recreate the service after it is killed, which arrives as
    // the null-intent case above.
    return START_STICKY;
  }

  /**
   * Posts one alert with the given text; on Android O and later the high-importance channel is
   * created on every call, and recreating an existing channel keeps the settings the user changed.
   */
  private void makeNotification(String text) {
    Log.d(TAG, "lrrdonStart");
    Log.i(TAG, "lrrionStart");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      String channelId = "my_channel_01";
      CharSequence name = "Gator Watch";
      String description = "Gator 3 notification";
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
      // Configure the notification channel.
      mChannel.setDescription(description);
      mChannel.enableLights(true);
      // Sets the notification light color for notifications posted to this
      // channel, if the device supports this feature.
      mChannel.setLightColor(Color.RED);
      mChannel.enableVibration(true);
      mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
      notificationManager.createNotificationChannel(mChannel);
      // Tapping the alert reopens the app through its launcher intent.
      Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
      notificationIntent.setAction("android.intent.action.MAIN");
      PendingIntent intent = PendingIntent.getActivity(this,
              1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
      // The "default" channel given here is replaced by the setChannelId call below, so the alert
      // goes to my_channel_01.
      Notification noti = new Notification.Builder(getApplicationContext(), "default")
              .setShowWhen(true)
              .setContentTitle("Gator 3")
              .setContentText(text).setSmallIcon(R.mipmap.app1)
              .setAutoCancel(true)
              .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
              .setChannelId(channelId)
              .setContentIntent(intent)
              .build();
      noti.flags |= Notification.FLAG_AUTO_CANCEL;
      notificationManager.notify(++id, noti);

    } else {
      // Before Android O there are no channels, so the activity is targeted by action name and
      // sound and vibration are set on the notification itself.
      Intent intent = new Intent();
      intent.setAction("com.norvara.MainActivity");
      PendingIntent ci = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

      Notification.Builder builder = new Notification.Builder(getApplicationContext());
      builder.setContentTitle("Gator 3");
      builder.setContentText(text);
      builder.setSmallIcon(R.mipmap.app1);
      builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
      builder.setContentIntent(ci);
      Notification myNotification = builder.build();
      myNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      myNotification.vibrate = new long[]{0, 100, 200, 300};
      myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
      myNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // id is shared with makeForegroundNotification, which also increments it.
      id++;
      notificationManager.notify(id, myNotification);
    }
  }

  /**
   * Promotes the service to the foreground with a low-importance, hidden-on-lockscreen
   * notification; it runs on every start and every tick, and reusing id 1 in startForeground
   * updates that notification instead of adding another. At API level 16 and below neither branch
   * runs and the service stays in the background.
   */
  private void makeForegroundNotification() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Log.d(TAG, "onStart");
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel channel = new NotificationChannel("my_channel_02",
              "Gator Watch",
              NotificationManager.IMPORTANCE_LOW);
      channel.setDescription("Gator 3");
      notificationManager.createNotificationChannel(channel);
      Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
      notificationIntent.setAction("android.intent.action.MAIN");
      PendingIntent intent = PendingIntent.getActivity(this, 1,
              notificationIntent, PendingIntent.FLAG_IMMUTABLE);
      Notification noti = new Notification.Builder(getApplicationContext(), "default")
              .setContentTitle("Gator 3")
              .setContentText("Gator 3 is running").setSmallIcon(R.mipmap.app1)
              .setChannelId("my_channel_02")
              .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
              .setVisibility(Notification.VISIBILITY_SECRET)
              .setContentIntent(intent)
              .build();
      // id advances even though startForeground always uses 1; because this runs before any alert
      // on each tick, on API 17 and later alert ids start at 3 and never replace the foreground
      // notification.
      ++id;
      startForeground(1, noti);
    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      Intent intent = new Intent();
      intent.setAction("com.norvara.MainActivity");
      PendingIntent ci = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

      Notification.Builder builder = new Notification.Builder(getApplicationContext());
      builder.setContentTitle("Gator 3");
      builder.setContentText("Gator 3 is running");
      builder.setSmallIcon(R.mipmap.app1);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        builder.setShowWhen(false);
      // PRIORITY_MIN plays the role that IMPORTANCE_LOW plays for the channel on newer versions.
      builder.setPriority(Notification.PRIORITY_MIN);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        builder.setVisibility(Notification.VISIBILITY_SECRET);
      builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
      builder.setContentIntent(ci);
      Notification noti = builder.build();
      // FLAG_FOREGROUND_SERVICE keeps the notification from being swiped away or auto-cancelled.
      noti.flags |= Notification.FLAG_FOREGROUND_SERVICE;
      ++id;
      startForeground(1, noti);
    }
  }

  /**
   * Builds the polling task; its helpers read and write the per-device times in the
   * SharedPreferences file named after NotificationService.
   */
  private TimerTask getTimerTask() {
    return new TimerTask() {
      @Override
      public void run() {
        doWork();
      }

      private void test() {
        for (String device : mDevices) {

        }
      }

      protected void doWork() {

        // The foreground notification is refreshed on every tick, before the URL check, so it is
        // kept even when no request is sent.
        makeForegroundNotification();

        try {
          String url = mFetchURL;
          // An empty URL skips the request for this tick only; the task stays scheduled.
          if (url.isEmpty()) {
            return;
          }
          URL obj = new URL(url);
          HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
          conn.setRequestMethod("POST");
          // With 30-second timeouts, a hanging server can delay the next tick by up to about a
          // minute because of fixed-delay scheduling.
          conn.setConnectTimeout(30000);
          conn.setReadTimeout(30000);
          conn.setDoOutput(true);

          conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
          // getOutputStream opens the connection; the whole body must be written and closed before
          // getInputStream reads the reply.
          DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

          JSONObject param = new JSONObject();
          param.put("language", mLanguage);
          param.put("username", mUsername);
          param.put("accessToken", mAccessToken);
          // Parses the list's printed form, so devices ["123", "456"] print as [123, 456] and
          // become a JSON array of the numbers 123 and 456.
          JSONArray jDevices = new JSONArray(mDevices.toString());
          param.put("devices", jDevices);

          ArrayList<String> lastUpdates = new ArrayList<String>();
          for (int i = 0; i < mDevices.size(); i++) {
            // lastUpdates[i] is the stored time for devices[i], or "0" for a device never updated,
            // e.g. devices [123, 456] with only 123 stored as 1700 gives [1700, 0].
            lastUpdates.add(i, getLastUpdateConfig(mDevices.get(i)));
          }
          JSONArray jLastUpdates = new JSONArray(lastUpdates.toString());
          param.put("lastUpdates", jLastUpdates);
          String str = param.toString();
          wr.write(str.getBytes("UTF-8"));

          wr.flush();
          wr.close();

          BufferedReader in = new BufferedReader(
                  new InputStreamReader(conn.getInputStream()));
          String inputLine;
          StringBuffer response = new StringBuffer();
          // readLine drops line breaks, and the joined text is parsed as a single JSON object.
          while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
          }
          in.close();

          JSONObject jsonResponse = new JSONObject(response.toString());
          // A missing errcode throws and is caught below; any nonzero code ends the tick without
          // alerts or changes to stored times.
          int errcode = jsonResponse.getInt("errcode");
          if (errcode != 0)
            return;

          // Each element carries an "imei" and an "alarms" array of objects with "time" and
          // "alarm" text.
          JSONArray array = jsonResponse.getJSONArray("alarms");
          Log.d(TAG, array.toString());

          if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
              long imei = array.getJSONObject(i).getLong("imei");


              JSONArray alarms = null;
              // The server may send the literal string "null" instead of an array; that device is
              // skipped.
              if (!array.getJSONObject(i).getString("alarms").equals("null"))
                alarms = array.getJSONObject(i).getJSONArray("alarms");

              long latest = 0;
              // The imei is turned back into the preference key, so it must print the same as the
              // device string that produced the lastUpdates entry; a non-numeric stored value
              // throws and abandons the remaining devices for this tick.
              long last = Long.parseLong(getLastUpdateConfig(imei + ""));
              if (alarms != null) {
                latest = last;
                for (int j = 0; j < alarms.length(); j++) {
                  long alarmTime = alarms.getJSONObject(j).getLong("time");
                  if (alarmTime > latest)
                    latest = alarmTime;
                  // With last 100 and alarm times 90, 150 and 120, alerts are posted for 150 and
                  // 120 and latest becomes 150. When last is 0 the device has no baseline, so no
                  // alerts are posted and only the newest time is stored, which keeps old alarms
                  // from firing on the first poll.
                  if (alarmTime > last && last != 0) {
                    makeNotification(alarms.getJSONObject(j).getString("alarm"));
                  }
                }
              }

              // Stored times only move forward, so a reply with older alarms never rewinds them.
              if (latest > last)
                setLastUpdateConfig(imei + "", latest + "");
            }
          }

        } catch (Exception e) {
          // Every failure, network, JSON or parse, is logged and ends only this tick; catching it
          // here keeps the Timer thread alive, since an uncaught exception in a TimerTask would
          // end the Timer and all later ticks.
          StringWriter buffer = new StringWriter();
          PrintWriter pw = new PrintWriter(buffer);
          e.printStackTrace(pw);
          Log.e(TAG, buffer.toString());
        }
      }

      protected JSONObject getConfig() {
        JSONObject result = new JSONObject();
        try {
          Context context = getApplicationContext();

          SharedPreferences preferences = context.getSharedPreferences(NotificationService.class.getName(), Context.MODE_PRIVATE);
          JSONArray watches = new JSONArray(preferences.getString("watches", "[]"));
          result.put("watches", watches);
          result.put("url", preferences.getString("url", ""));
          result.put("alarms", new JSONObject(preferences.getString("alarms", "{}")));
          result.put("activeNotifications", new JSONObject(preferences.getString("activeNotifications", "{}")));
        } catch (JSONException e) {
          // Ignore
        }

        return result;
      }

      protected void setConfig(JSONObject object) {
        try {
          Context context = getApplicationContext();

          SharedPreferences preferences = context.getSharedPreferences(NotificationService.class.getName(), Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = preferences.edit();
          if (object.has("watches")) {
            editor.putString("watches", object.getJSONArray("watches").toString());
          }
          if (object.has("url")) {
            editor.putString("url", object.getString("url"));
          }
          if (object.has("alarms")) {
            editor.putString("alarms", object.getJSONObject("alarms").toString());
          }
          if (object.has("clearNotifications")) {
            // Cancel active notifications
            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            JSONObject notifications = new JSONObject(preferences.getString("activeNotifications", "{}"));
            JSONArray imeis = notifications.names();
            if (imeis != null) {
              for (int i = 0; i < imeis.length(); i++) {
                mgr.cancel(Integer.parseInt(imeis.getString(i)));
              }
            }
          }
          editor.commit();
        } catch (JSONException e) {
          // Ignore
        }
      }

      // Returns the stored time string for a device key, or "0" when it is absent or reading
      // fails; device ids share this file with the module's "notificationOn" key.
      protected String getLastUpdateConfig(String key) {
        String lastUpdate = "0";
        try {
          Context context = getApplicationContext();

          SharedPreferences preferences = context.getSharedPreferences(NotificationService.class.getName(), Context.MODE_PRIVATE);
          lastUpdate = preferences.getString(key, "0");
        } catch (Exception e) {
          // Ignore
        }

        return lastUpdate;
      }

      // commit writes synchronously on the timer thread, so the next tick reads the new time; a
      // failed write is ignored, and the same alarms would then alert again on the next tick.
      protected void setLastUpdateConfig(String key, String value) {
        try {
          Context context = getApplicationContext();

          SharedPreferences preferences = context.getSharedPreferences(NotificationService.class.getName(), Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = preferences.edit();
          editor.putString(key, value);
          editor.commit();
        } catch (Exception e) {
          // Ignore
        }
      }
    };
  }
}
