package com.sydara.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: Robolectric's ShadowActivity answers getParent() from a field of its own,
 * which the screens that an ActivityGroup's LocalActivityManager starts never get; Android
 * answers the parent that it attached, as this does.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

    @Implementation
    @Override
    protected Activity getParent() {
        // The shadow's own field first; when that is null, the parent that Activity.attach stored
        // in mParent. Null if both are null.
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }
}
