package com.sydara.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: ActivityGroup's LocalActivityManager starts its screens through
 * ActivityThread, which on SDK 35 first asks the package manager whether the intent is an SDK
 * sandbox's; Robolectric's package manager can't answer, and no intent of the app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so ActivityThread starts every intent as an ordinary activity without
        // asking the package manager.
        return false;
    }
}
