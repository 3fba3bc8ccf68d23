package com.norvara;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.imagepicker.ImagePickerModule;
import com.tkporter.sendsms.SendSMSPackage;

/**
 * Routes activity results to either the image picker or the SMS module by request code, since both
 * launch activities through this one host.
 */
public class MainActivity extends ReactActivity {

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("lrr", "onActivityResult");
    // Request codes 13001 and 13002 go to the image picker; every other code is handed to the SMS
    // package.
    if (requestCode == ImagePickerModule.REQUEST_LAUNCH_IMAGE_CAPTURE || requestCode == ImagePickerModule.REQUEST_LAUNCH_IMAGE_LIBRARY) {
      if (ImagePickerModule.getInstance() != null)
        ImagePickerModule.getInstance().onActivityResult(this, requestCode, resultCode, data);
    } else {
      SendSMSPackage.getInstance().onActivityResult(requestCode, resultCode, data);
    }
  }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "Gator";
    }
}
