/*
 * Stand-in for the renderer's off-screen EGL surface in GPUImage's PixelBuffer, which cannot load
 * in the JVM: the constructor opens no surface and hands the renderer a GL10 that does nothing, and
 * destroy() has nothing to free. GPUImage's own rendering code runs on it to a bitmap of the
 * picture's size, whose pixels no GPU fills. Registered in robolectric.properties.
 */
package com.galnovik.rainbow;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "jp.co.cyberagent.android.gpuimage.PixelBuffer", isInAndroidSdk = false)
public class ShadowPixelBuffer {

    @RealObject
    private Object realPixelBuffer;

    @Implementation
    protected void __constructor__(int width, int height) {
        ReflectionHelpers.setField(realPixelBuffer, "mWidth", width);
        ReflectionHelpers.setField(realPixelBuffer, "mHeight", height);
        ReflectionHelpers.setField(realPixelBuffer, "mThreadOwner", Thread.currentThread().getName());
        ReflectionHelpers.setField(realPixelBuffer, "mGL", Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class}, (proxy, method, args) -> null));
    }

    @Implementation
    protected void destroy() {
    }
}
