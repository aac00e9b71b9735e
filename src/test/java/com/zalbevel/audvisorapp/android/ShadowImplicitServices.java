package com.zalbevel.audvisorapp.android;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android resolves an implicit service intent (LockScreenReciever's) for an app that targets a
 * version before 5.0, as this one does; Robolectric refuses every implicit one.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServices extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
