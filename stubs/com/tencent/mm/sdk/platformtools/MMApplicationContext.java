/* Plain stand-in for the WeChat SDK's application context holder: the running app's package name. */
package com.tencent.mm.sdk.platformtools;

import android.app.ActivityThread;

public class MMApplicationContext {

    public static String getPackageName() {
        return ActivityThread.currentPackageName();
    }
}
