// Stand-in for the app's own copy of the image picker, which cannot be had: only the members that the app calls.
package com.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/** Opens the system camera or picker and answers the JavaScript callback with the image's uri. */
public class ImagePickerModule extends ReactContextBaseJavaModule {
  public static final int REQUEST_LAUNCH_IMAGE_CAPTURE = 13001;
  public static final int REQUEST_LAUNCH_IMAGE_LIBRARY = 13002;

  private static ImagePickerModule instance;
  private Callback callback;

  public ImagePickerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    instance = this;
  }

  public static ImagePickerModule getInstance() {
    return instance;
  }

  @Override
  public String getName() {
    return "ImagePickerManager";
  }

  @ReactMethod
  public void launchCamera(ReadableMap options, Callback callback) {
    launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_LAUNCH_IMAGE_CAPTURE, callback);
  }

  @ReactMethod
  public void launchImageLibrary(ReadableMap options, Callback callback) {
    launch(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            REQUEST_LAUNCH_IMAGE_LIBRARY, callback);
  }

  private void launch(Intent intent, int requestCode, Callback callback) {
    this.callback = callback;
    getCurrentActivity().startActivityForResult(intent, requestCode);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (callback == null) return;
    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
      callback.invoke(JavaOnlyMap.of("uri", data.getData().toString()));
    } else {
      callback.invoke(JavaOnlyMap.of("didCancel", true));
    }
    callback = null;
  }
}
