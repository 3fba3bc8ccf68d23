/*
 * Checks the two JavaScript methods of RNNotificationModule without creating the service:
 * Robolectric records every start and stop intent the module sends, and answers collects the
 * arguments of each callback. startNotificationService must put its arguments into intent extras
 * and answer true. stopNotificationService(true) turns notifications off, so later starts send
 * nothing until a start whose last argument is true.
 */
package com.evvirix.RNNotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.norvara.MainActivity;
import com.norvara.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class RNNotificationModuleTest {
  private final List<Object[]> answers = new ArrayList<>();
  /**
   * Each invoke appends its argument array, so answers.get(0) holds the first callback's
   * arguments.
   */
  private final Callback callback = answers::add;
  private RNNotificationModule module;
  private ShadowApplication app;

  @Before
  public void startApp() {
    // Setting up the activity builds the React context, so the module exists and has a current
    // activity.
    Robolectric.buildActivity(MainActivity.class).setup();
    MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
    module = (RNNotificationModule) application.getReactNativeHost().getReactContext().getNativeModule("RNNotification");
    app = shadowOf(application);
  }

  private void start(boolean value) {
    // Port 9 only goes into the intent; the service is never created here, so nothing connects to
    // it.
    module.startNotificationService("en", "ann", "http://127.0.0.1:9/", "token", JavaOnlyArray.of("123", "456"), value, callback);
  }

  @Test
  public void startHandsTheSettingsToTheService() {
    start(false);
    Intent intent = app.getNextStartedService();
    assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
    Bundle extras = intent.getExtras();
    assertEquals("http://127.0.0.1:9/", extras.getString("url"));
    assertEquals("en", extras.getString("language"));
    assertEquals("ann", extras.getString("username"));
    assertEquals("token", extras.getString("accessToken"));
    // The JavaScript devices array arrives as a String ArrayList extra, with its order kept.
    assertEquals(Arrays.asList("123", "456"), extras.getStringArrayList("devices"));
    assertArrayEquals(new Object[] {true}, answers.get(0));
  }

  @Test
  public void turnOffKeepsTheServiceOffUntilTurnedOn() {
    start(false);
    // Consumes the recorded start so that the later checks see only starts made after this point.
    app.getNextStartedService();
    // false stops the service but leaves notifications on, so the next start still goes through.
    module.stopNotificationService(false, callback);
    assertNotNull(app.getNextStoppedService());
    start(false);
    assertNotNull("a plain stop keeps the choice", app.getNextStartedService());

    module.stopNotificationService(true, callback);
    assertEquals(NotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    start(false);
    // While notifications are off, a start with false sends no intent.
    assertNull("turned off", app.getNextStartedService());
    start(true);
    assertNotNull("turned back on", app.getNextStartedService());
    // There are six calls in this test, and each answers its callback once, including the refused
    // start.
    assertEquals(6, answers.size());
  }
}
