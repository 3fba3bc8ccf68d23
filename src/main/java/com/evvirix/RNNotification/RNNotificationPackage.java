/*
 * Builds the one native module, RNNotificationModule, on the React context it is handed, and no
 * view managers; MainApplication lists this package with the React Native host.
 */
package com.evvirix.RNNotification;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "RNNotification" module with the app's React Native host.
 */
public class RNNotificationPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNNotificationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The list is empty because the module adds no native views.
        return Collections.emptyList();
    }
}
