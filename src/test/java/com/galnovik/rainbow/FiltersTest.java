/*
 * Checks Filters under Robolectric by reading private fields of GPUImage filters through
 * reflection. describe turns a filter into its class name plus field values, so two looks compare
 * equal only when their class and settings match. choose calls ChooseFilter with neutral channels
 * and no effects. change reports, for each kind of filter, how far the filter sits from leaving
 * the picture unchanged. One test checks all 37 looks for distinctness and for a neutral result at
 * opacity 0. The other checks channel mapping and the order of the effects.
 */
package com.galnovik.rainbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    static float value(Object filter, String field) {
        // Reads a private float field by name and unboxes it; a wrong name or a non-float field
        // makes the call throw.
        return ReflectionHelpers.<Float>getField(filter, field);
    }

    /** A filter's class and settings, to tell looks apart. */
    static String describe(GPUImageFilter filter) {
        StringBuilder text = new StringBuilder(filter.getClass().getSimpleName());
        // Walks from the filter's class up to, but not including, GPUImageFilter, so base-class
        // state stays out. A plain GPUImageFilter is therefore described by its name alone.
        for (Class<?> c = filter.getClass(); c != GPUImageFilter.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields and fields ending in "Location" are skipped, so only the filter's
                // own settings are compared.
                if (!Modifier.isStatic(field.getModifiers()) && !field.getName().endsWith("Location")) {
                    // Wrapping the value in an Object array lets deepToString print arrays by
                    // content. A float prints as "[1.0]" and a float array prints with its
                    // elements.
                    text.append(' ').append(Arrays.deepToString(new Object[]{ReflectionHelpers.getField(filter, field.getName())}));
                }
            }
        }
        return text.toString();
    }

    static List<GPUImageFilter> choose(int position, int opacity, boolean look) {
        // Channels at 50 are neutral. res may be null because ChooseFilter never reads it.
        return ((GPUImageFilterGroup) Filters.ChooseFilter(position, opacity, 50, 50, 50, false, false, false, false, look, null)).getFilters();
    }

    /** How far a look at strength 0 is from leaving the picture as it is. */
    static float change(GPUImageFilter look) {
        // Each check gives the neutral point for that kind of filter: hue 0, gamma 1, exposure 0,
        // haze distance and slope both 0. Every other filter falls back to its mIntensity.
        if (look instanceof GPUImageHueFilter) return value(look, "mHue");
        if (look instanceof GPUImageGammaFilter) return value(look, "mGamma") - 1;
        if (look instanceof GPUImageExposureFilter) return value(look, "mExposure");
        if (look instanceof GPUImageHazeFilter) return Math.abs(value(look, "mDistance")) + Math.abs(value(look, "mSlope"));
        // The vignette has no single neutral value, so the result is 0 when the start lies at or
        // beyond 0.71 from the centre and 1 otherwise.
        if (look instanceof GPUImageVignetteFilter) return value(look, "mVignetteStart") >= 0.71f ? 0 : 1;
        return value(look, "mIntensity");
    }

    @Test
    public void looksAreDistinctAndStrengthZeroLeavesThePicture() {
        // Position 0 must give the plain pass-through filter.
        assertEquals(GPUImageFilter.class, choose(0, 100, true).get(0).getClass());
        Set<String> looks = new HashSet<>();
        for (int position = 1; position < 38; position++) {
            GPUImageFilter look = choose(position, 100, true).get(0);
            assertNotEquals(GPUImageFilter.class, look.getClass());
            looks.add(describe(look));
            // At opacity 0 each look must be neutral, and at opacity 100 it must not be.
            assertEquals("look " + position, 0f, change(choose(position, 0, true).get(0)), 0f);
            assertNotEquals("look " + position, 0f, change(look), 0f);
        }
        // 37 distinct descriptions mean no two positions give the same look.
        assertEquals(37, looks.size());
    }

    @Test
    public void channelsAndEffects() {
        List<GPUImageFilter> filters = choose(5, 100, true);
        // With no effects the group holds only the look and the RGB filter.
        assertEquals(2, filters.size());
        // 50 per channel gives multipliers of 1.0; the trailing "[false]" is one more field of the
        // RGB filter.
        assertEquals("GPUImageRGBFilter [1.0] [1.0] [1.0] [false]", describe(filters.get(1)));

        // With look false the RGB filter comes first. Percents of 100, 0 and 25 give multipliers
        // of 2.0, 0.0 and 0.5.
        filters = ((GPUImageFilterGroup) Filters.ChooseFilter(5, 100, 100, 0, 25, true, true, true, true, false, null)).getFilters();
        assertEquals("GPUImageRGBFilter [2.0] [0.0] [0.5] [false]", describe(filters.get(0)));
        Class<?>[] effects = {GPUImageGrayscaleFilter.class, GPUImageColorInvertFilter.class, GPUImageSepiaFilter.class, GPUImageVignetteFilter.class};
        // One RGB filter plus four effects, checked in the order ChooseFilter adds them.
        assertEquals(5, filters.size());
        for (int i = 0; i < effects.length; i++) {
            assertEquals(effects[i], filters.get(i + 1).getClass());
        }
    }
}
