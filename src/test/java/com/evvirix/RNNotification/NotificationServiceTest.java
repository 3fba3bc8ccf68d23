/*
 * Tests NotificationService under Robolectric against an AlarmServer stub on a free local port.
 * Each test starts the service through the RNNotification module, as JavaScript would, or through
 * a boot broadcast, and then creates it from the start intent that Robolectric recorded. Polls run
 * off the test thread, so tests wait on a condition: a stored time or the server's request count.
 * The last alarm time for each device is kept in the SharedPreferences file named after the
 * service class, keyed by IMEI, and alarm notifications are those on the "my_channel_01" channel.
 */
package com.evvirix.RNNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import alarmserver.AlarmServer;
import com.facebook.react.bridge.JavaOnlyArray;
import com.norvara.MainActivity;
import com.norvara.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * This is the same preferences file the service writes its per-device times to, so tests can
   * both seed it and read it.
   */
  private final SharedPreferences stored = app.getSharedPreferences(NotificationService.class.getName(), 0);
  private AlarmServer server;
  private ServiceController<NotificationService> service;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, and start() reads it back with server.port() to
    // build the URL.
    server = new AlarmServer(0);
  }

  @After
  public void stop() {
    // service stays null when a test fails before run(), so only a service that was built is
    // destroyed.
    if (service != null) service.destroy();
    server.stop();
  }

  /** Starts the service through the app's RNNotification module, as JavaScript does, and runs it. */
  private void start(String token, String... devices) {
    // Setting up MainActivity builds the React context and its modules and makes the activity
    // current before the module is fetched.
    Robolectric.buildActivity(MainActivity.class).setup();
    RNNotificationModule module = (RNNotificationModule) ((MainApplication) app).getReactNativeHost()
        .getReactContext().getNativeModule("RNNotification");
    // The username has a non-ASCII letter so the first test can check that it reaches the JSON
    // body intact, and the callback's answer is ignored here.
    module.startNotificationService("en", "Zo\u00eb", "http://127.0.0.1:" + server.port() + "/", token,
        JavaOnlyArray.of((Object[]) devices), true, answer -> { });
    // The module only asks Android to start the service; the service is created only when run()
    // builds it from the recorded intent and its extras.
    run(shadowOf(app).getNextStartedService());
  }

  private void run(Intent intent) {
    // create() and then startCommand with flags 0 and start id 1 follow the order in which Android
    // first starts a service.
    service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
  }

  /** Waits, at most 20 seconds, for what a poll on the service's timer thread does. */
  private void await(String what, BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
    // done is checked once more after the deadline, so a condition met during the last sleep still
    // passes, and a failure names what never happened.
    assertTrue(what, done.getAsBoolean());
  }

  private BooleanSupplier stored(String imei, String time) {
    // Times are stored as strings, so 150 must match "150", and a missing key gives null, which
    // never matches.
    return () -> time.equals(stored.getString(imei, null));
  }

  private List<String> alarmTexts() {
    List<String> texts = new ArrayList<>();
    for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
      // Only notifications on the alarm channel are counted, and any other notification the app
      // posts is skipped.
      if ("my_channel_01".equals(posted.getNotification().getChannelId())) {
        texts.add(posted.getNotification().extras.getString(Notification.EXTRA_TEXT));
      }
    }
    return texts;
  }

  @Test
  public void pollRecordsFirstThenNotifiesNewerAlarms() throws Exception {
    // Trace: device 123 has no alarms and 456 has one at time 100, so with nothing stored the
    // first poll stores 100 for 456 and posts nothing.
    server.add("456", 100, "old");
    start("token", "123", "456");
    await("the device after one without alarms is recorded", stored("456", "100"));
    assertEquals("a first poll only records", List.of(), alarmTexts());
    assertTrue(server.lastRequest(), server.lastRequest().contains("\"username\":\"Zo\u00eb\""));

    // The server filters out 90 because it is older than the stored 100, so only the alarm at 150
    // comes back: 150 is stored and only "new" is posted.
    server.add("456", 90, "older");
    server.add("456", 150, "new");
    await("the newest time is stored", stored("456", "150"));
    assertEquals(List.of("new"), alarmTexts());
  }

  @Test
  public void errorAnswerLeavesStoredTimesAlone() throws Exception {
    // commit() writes synchronously, so the 100 is in place before the service first polls.
    stored.edit().putString("456", "100").commit();
    server.add("456", 150, "new");
    // An empty token makes the AlarmServer answer errcode 1 with no alarms.
    start("", "456");
    // Polls run one after another, so the first is done when the second arrives.
    await("a second poll", () -> server.requests() >= 2);
    // After an error answer the stored 100 must stay, even though an alarm at 150 exists, and
    // nothing may be posted.
    assertEquals("100", stored.getString("456", null));
    assertEquals(List.of(), alarmTexts());
  }

  @Test
  public void bootStartsTheServiceInTheForeground() {
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // The boot broadcast is delivered only when the main looper runs, and only then is the service
    // start recorded for run() to use.
    shadowOf(Looper.getMainLooper()).idle();
    run(shadowOf(app).getNextStartedService());
    // The service must have gone to the foreground, and its notification carries the fixed running
    // text.
    Notification running = shadowOf(service.get()).getLastForegroundNotification();
    assertEquals("Gator 3 is running", running.extras.getString(Notification.EXTRA_TEXT));
  }
}
