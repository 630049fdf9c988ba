/*
 * Stand-in for the device's OpenGL ES 2.0 support, which Robolectric reports as missing (version 0):
 * without it GPUImage refuses to start and GPUImageView cannot inflate. Registered in
 * robolectric.properties.
 */
package com.galnovik.rainbow;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowGlesActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        return info;
    }
}
