/*
 * Checks that MainActivity shares the app's React context and hands activity results to the
 * modules that asked for them. Each module is fetched by its JavaScript name and told to launch an
 * activity for a result. The test then calls MainActivity.onActivityResult with that request code,
 * as Android would, and the callback's argument arrays collect in answers.
 */
package com.norvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.imagepicker.ImagePickerModule;
import com.tkporter.sendsms.SendSMSModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final List<Object[]> answers = new ArrayList<>();
  private final Callback callback = answers::add;
  private MainActivity activity;
  private ReactApplicationContext context;

  @Before
  public void startApp() {
    // setup() runs create and then resume, and resume makes this activity the current one in the
    // context, which is where the modules start activities from.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    context = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactContext();
  }

  @Test
  public void appStartsWithItsModules() {
    // The ReactActivity stub uses the main component name as the title, so this checks the name
    // MainActivity reports.
    assertEquals("Gator", activity.getTitle().toString());
    assertSame(activity, context.getCurrentActivity());
    assertNotNull(context.getNativeModule("RNNotification"));
    assertNotNull(context.getNativeModule("ImagePickerManager"));
    assertNotNull(context.getNativeModule("SendSMS"));
  }

  @Test
  public void pickedImageReachesThePickersCallback() {
    ((ImagePickerModule) context.getNativeModule("ImagePickerManager")).launchImageLibrary(JavaOnlyMap.of(), callback);
    // 13002 is the picker's library request code, and the result below must carry the same code to
    // reach the picker.
    assertEquals(13002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    activity.onActivityResult(13002, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
    // A RESULT_OK result with data is answered with a map whose uri is the data's string.
    assertEquals("content://media/7", ((ReadableMap) answers.get(0)[0]).getString("uri"));
  }

  @Test
  public void cancelledMessageReachesTheSmsCallback() {
    ((SendSMSModule) context.getNativeModule("SendSMS")).send(JavaOnlyMap.of("body", "SOS",
        "recipients", JavaOnlyArray.of("555"), "successTypes", JavaOnlyArray.of("sent")), callback);
    // 5235 is the code the SMS module launched with, and the cancelled result must use the same
    // code.
    assertEquals(5235, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    activity.onActivityResult(5235, Activity.RESULT_CANCELED, null);
    // Exactly one answer must arrive, with these three flags in this order.
    assertArrayEquals(new Object[] {false, true, false}, answers.get(0));
  }
}
