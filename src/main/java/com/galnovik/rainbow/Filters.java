/*
 * Builds the GPUImage filter chain for the editor. ChooseFilter fills a group in a fixed order:
 * the look, then per-channel scaling, then any flagged effects. Look maps a strip position to one
 * preset. Matrix, monochrome and sepia presets take opacity as a 0..1 intensity. Hue, gamma,
 * exposure, haze and vignette presets pass opacity through GallaryActivity.range to their own
 * parameter. Any position outside 1..37 yields a plain pass-through GPUImageFilter. No state is
 * shared between calls; each call returns newly built filter objects.
 */
package com.galnovik.rainbow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The looks of the filter strip. Position 0 is the picture unchanged; 1..37 are the looks.
 */
public class Filters {

    /** Kept only: the activity creates this before it has a context. */
    private Context context;

    public Filters(Context context) {
        this.context = context;
    }

    /**
     * Builds a group: the look at position (unless look is false) at its strength opacity (0 leaves
     * the picture as it is, 100 is the full look), then the red, green and blue percents (50 leaves
     * a channel as it is), then each effect whose flag is set. res is not needed by any look.
     */
    public static GPUImageFilter ChooseFilter(int position, int opacity, int red, int green, int blue, boolean grayscale,
                                              boolean invert, boolean sepia, boolean vignette, boolean look, Resources res) {
        // The group applies its filters in the order they are added, so the look sees the original
        // colours and the effects see the channel-scaled result.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // With look false the RGB filter becomes index 0 of the group;
        // FiltersTest.channelsAndEffects depends on that shift.
        if (look) {
            group.addFilter(Look(position, opacity));
        }
        // FiltersTest expects these percents to map to multipliers as follows: 50 gives 1.0, 100
        // gives 2.0, 25 gives 0.5 and 0 gives 0.0.
        group.addFilter(new GPUImageRGBFilter(GallaryActivity.range(red, 0f, 2f), GallaryActivity.range(green, 0f, 2f),
                GallaryActivity.range(blue, 0f, 2f)));
        // The effects stack in this order, so with every flag set the picture is made gray, then
        // inverted, then sepia-toned, then vignetted.
        if (grayscale) {
            group.addFilter(new GPUImageGrayscaleFilter());
        }
        if (invert) {
            group.addFilter(new GPUImageColorInvertFilter());
        }
        if (sepia) {
            group.addFilter(new GPUImageSepiaFilter());
        }
        if (vignette) {
            group.addFilter(new GPUImageVignetteFilter());
        }
        return group;
    }

    private static GPUImageFilter Look(int position, int opacity) {
        // Only the intensity-based looks (positions 1 to 24) read strength, e.g. opacity 30 gives
        // 0.3. Positions 25 to 37 pass the raw opacity to range instead.
        float strength = opacity / 100.0f;
        switch (position) {
            case 1: return new GPUImageSepiaFilter(strength);
            // All three rows hold the same weights, so each channel becomes the same weighted sum;
            // a pure red pixel (1,0,0) becomes (0.299,0.299,0.299).
            case 2: return matrix(strength, 0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f);
            // Diagonal matrices scale each channel on its own; here red is multiplied by 1.2,
            // green by 1.05 and blue by 0.8.
            case 3: return matrix(strength, 1.2f, 0, 0, 0, 1.05f, 0, 0, 0, 0.8f);
            case 4: return matrix(strength, 0.85f, 0, 0, 0, 1.0f, 0, 0, 0, 1.2f);
            case 5: return matrix(strength, 0.9f, 0.5f, 0.1f, 0.3f, 0.8f, 0.1f, 0.2f, 0.3f, 0.5f);
            case 6: return matrix(strength, 1.44f, -0.06f, -0.06f, -0.12f, 1.38f, -0.12f, -0.02f, -0.02f, 1.48f);
            // Swaps red and blue and leaves green as it is.
            case 7: return matrix(strength, 0, 0, 1, 0, 1, 0, 1, 0, 0);
            case 8: return matrix(strength, 0.8f, 0.2f, 0, 0.1f, 1.1f, 0, 0, 0.2f, 0.7f);
            case 9: return matrix(strength, 1.1f, 0.1f, 0.1f, 0, 0.9f, 0.1f, 0.1f, 0.1f, 1.0f);
            case 10: return matrix(strength, 0.8f, 0.1f, 0.1f, 0.1f, 0.8f, 0.1f, 0.1f, 0.1f, 0.8f);
            // Each row sums to 1, so gray pixels stay unchanged. The gap between any two channels
            // grows by 1.5 + 0.25 = 1.75 times.
            case 11: return matrix(strength, 1.5f, -0.25f, -0.25f, -0.25f, 1.5f, -0.25f, -0.25f, -0.25f, 1.5f);
            case 12: return matrix(strength, 1.3f, 0, 0, 0, 1, 0, 0, 0, 1);
            case 13: return matrix(strength, 1, 0, 0, 0, 1.3f, 0, 0, 0, 1);
            case 14: return matrix(strength, 1, 0, 0, 0, 1, 0, 0, 0, 1.3f);
            case 15: return matrix(strength, 0.5f, 1.0f, 0.2f, 0.5f, 1.0f, 0.2f, 0.5f, 1.0f, 0.2f);
            case 16: return matrix(strength, 0.4f, 0.2f, 0.1f, 0.2f, 0.6f, 0.2f, 0.1f, 0.3f, 1.0f);
            // Rotates the channels: the new red is the old green, the new green is the old blue
            // and the new blue is the old red.
            case 17: return matrix(strength, 0, 1, 0, 0, 0, 1, 1, 0, 0);
            case 18: return tint(strength, 0.3f, 0.5f, 0.9f);
            case 19: return tint(strength, 0.9f, 0.3f, 0.3f);
            case 20: return tint(strength, 0.4f, 0.8f, 0.4f);
            case 21: return tint(strength, 1.0f, 0.8f, 0.4f);
            case 22: return tint(strength, 0.6f, 0.4f, 0.9f);
            case 23: return tint(strength, 0.3f, 0.8f, 0.8f);
            case 24: return tint(strength, 0.6f, 0.45f, 0.3f);
            // Opacity 0 must give a hue of exactly 0 here, because FiltersTest requires every look
            // at strength 0 to leave the picture unchanged.
            case 25: return new GPUImageHueFilter(GallaryActivity.range(opacity, 0f, 45f));
            case 26: return new GPUImageHueFilter(GallaryActivity.range(opacity, 0f, 90f));
            case 27: return new GPUImageHueFilter(GallaryActivity.range(opacity, 0f, 180f));
            case 28: return new GPUImageHueFilter(GallaryActivity.range(opacity, 0f, 270f));
            // Gamma 1 leaves the picture as it is, so both gamma looks start their range at 1 and
            // move toward 0.6 or 1.6.
            case 29: return new GPUImageGammaFilter(GallaryActivity.range(opacity, 1f, 0.6f));
            case 30: return new GPUImageGammaFilter(GallaryActivity.range(opacity, 1f, 1.6f));
            case 31: return new GPUImageExposureFilter(GallaryActivity.range(opacity, 0f, 0.7f));
            case 32: return new GPUImageExposureFilter(GallaryActivity.range(opacity, 0f, -0.7f));
            // Positions 33 and 34 vary only the haze distance, with slope 0. Position 35 varies
            // only the slope, with distance 0.
            case 33: return new GPUImageHazeFilter(GallaryActivity.range(opacity, 0f, -0.3f), 0f);
            case 34: return new GPUImageHazeFilter(GallaryActivity.range(opacity, 0f, 0.2f), 0f);
            case 35: return new GPUImageHazeFilter(0f, GallaryActivity.range(opacity, 0f, -0.3f));
            // The two vignette looks differ only in the edge colour: black here, white below.
            case 36: return vignette(opacity, new float[]{0f, 0f, 0f});
            case 37: return vignette(opacity, new float[]{1f, 1f, 1f});
            // Reached by position 0 and by every other value outside 1..37, including negative
            // positions.
            default: return new GPUImageFilter();
        }
    }

    /** Rows of a 3x3 matrix giving the new red, green and blue from the old; alpha stays. */
    private static GPUImageFilter matrix(float strength, float... rows) {
        // Needs at least nine values; fewer throws ArrayIndexOutOfBoundsException, and any beyond
        // nine are ignored.
        return new GPUImageColorMatrixFilter(strength, new float[]{
                rows[0], rows[1], rows[2], 0,
                rows[3], rows[4], rows[5], 0,
                rows[6], rows[7], rows[8], 0,
                0, 0, 0, 1});
    }

    private static GPUImageFilter tint(float strength, float red, float green, float blue) {
        // The fourth component of the tint colour is alpha, set to 1.
        return new GPUImageMonochromeFilter(strength, new float[]{red, green, blue, 1f});
    }

    /** At strength 0 the vignette starts beyond the corners (0.71 from the centre). */
    private static GPUImageFilter vignette(int opacity, float[] color) {
        // The centre is fixed at the middle of the picture. As opacity rises, the start moves from
        // 1.0 toward 0.3 and the end from 1.5 toward 0.75.
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), color,
                GallaryActivity.range(opacity, 1.0f, 0.3f), GallaryActivity.range(opacity, 1.5f, 0.75f));
    }
}
