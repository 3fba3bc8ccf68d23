package com.norvara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.evvirix.RNNotification.NotificationService;
import com.evvirix.RNNotification.RNNotificationModule;
import com.facebook.react.bridge.JavaOnlyArray;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start, not a test: Robolectric is Android here, and this does only what the app's
 * JavaScript and Android would do. It starts alarm notifications with the arguments
 * URL LANGUAGE USERNAME TOKEN DEVICE..., prints each notification as it is posted, and when
 * standard input ends turns notifications off.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
  public static void main(String[] args) {
    // The test runs in Robolectric's own class loader, so the arguments go through a property.
    System.setProperty("gator.args", String.join(" ", args));
    // runClasses blocks until run() returns, which happens only after standard input ends.
    Result result = JUnitCore.runClasses(RunApp.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    // The arguments were joined with spaces, so none may contain one. Indexes 0 to 3 are URL,
    // LANGUAGE, USERNAME and TOKEN, and devices start at 4.
    String[] args = System.getProperty("gator.args").split(" ");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Application app = activity.getApplication();
    RNNotificationModule notifications = (RNNotificationModule) ((MainApplication) app)
        .getReactNativeHost().getReactContext().getNativeModule("RNNotification");
    // The module takes language, username, URL and token, an order different from the command
    // line.
    notifications.startNotificationService(args[1], args[2], args[0], args[3],
        JavaOnlyArray.of((Object[]) Arrays.copyOfRange(args, 4, args.length)), true,
        answer -> System.out.println("startNotificationService answered " + Arrays.toString(answer)));
    // Android starts the service that the module asked for.
    Intent started = shadowOf(app).getNextStartedService();
    ServiceController<NotificationService> service =
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

    // This thread reads only to learn when input ends. What is typed is discarded.
    Thread input = new Thread(() -> {
      try {
        while (System.in.read() != -1) { }
      } catch (java.io.IOException e) {
        // Input ended.
      }
    });
    input.start();
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    // Posted notifications stay active, so without these ids each one would print again on every
    // 200 ms pass.
    Set<Integer> shown = new HashSet<>();
    while (input.isAlive()) {
      for (StatusBarNotification posted : manager.getActiveNotifications()) {
        if (shown.add(posted.getId())) {
          System.out.println("notification: " + posted.getNotification().extras.getString(Notification.EXTRA_TEXT));
        }
      }
      Thread.sleep(200);
    }

    // true turns notifications off, so a later start only runs the service if it passes true.
    notifications.stopNotificationService(true,
        answer -> System.out.println("stopNotificationService answered " + Arrays.toString(answer)));
    // Android ends the service that the module stopped.
    service.destroy();
  }
}
