/*
 * Drives the app end to end under Robolectric. pick launches MainActivity from its launcher
 * intent, taps Gallery and answers the picker with a file. It then builds GallaryActivity from the
 * intent MainActivity started. open writes a 3600x2400 PNG for pick and waits for the GPU view to
 * appear. waitFor polls while idling the main looper, so work posted back from loading or saving
 * gets to run. The helpers read the GPUImageView's filter group, the look inside it, the icon
 * resources and view visibility. The tests cover opening, looks, adjustments, reset, saving,
 * sharing, back handling and flipping.
 */
package com.galnovik.rainbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The editor's jobs, each started from the launcher on a file that the test writes. */
@RunWith(RobolectricTestRunner.class)
public class GallaryActivityTest {

    /** Starts the app from its launcher, taps Gallery and answers the picker with this file. */
    static GallaryActivity pick(File file) {
        // Getting the intent from the package manager also checks that the manifest declares a
        // launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galnovik.rainbow");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.Main_gallery_btn).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The picker request must come first; getNextStartedActivityForResult takes it off the
        // queue.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        // Delivers a file Uri as the pick, which makes MainActivity copy the file into its cache.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The next started intent is the one for the editor, carrying the "Gallery" extra.
        return Robolectric.buildActivity(GallaryActivity.class, shadow.getNextStartedActivity()).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 20 seconds. Idling the main looper on each pass runs
        // whatever the editor has posted there.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens a 3600x2400 photo and waits until the editor shows it. */
    static GallaryActivity open() throws Exception {
        // A 3:2 picture whose longer side is twice 1800, so the editor is expected to halve it to
        // 1800x1200.
        Bitmap bitmap = Bitmap.createBitmap(3600, 2400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GallaryActivity editor = pick(file);
        // The editor makes its GPU view visible only once loading has finished.
        waitFor(() -> editor.findViewById(R.id.Gallary_Gpu).getVisibility() == View.VISIBLE);
        return editor;
    }

    /** The look's group, then contrast, highlight/shadow, brightness, saturation, sharpness, white balance. */
    static List<GPUImageFilter> group(GallaryActivity editor) {
        // Index 0 is the nested group built by ChooseFilter; the adjustment filters follow at
        // indices 1 to 6.
        return ((GPUImageFilterGroup) ((GPUImageView) editor.findViewById(R.id.Gallary_Gpu)).getFilter()).getFilters();
    }

    static String look(GallaryActivity editor) {
        // The look is the first filter in the nested group, which holds only while the editor
        // passes look as true.
        return FiltersTest.describe(((GPUImageFilterGroup) group(editor).get(0)).getFilters().get(0));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so the
     * tapped position must already be on screen.
     */
    static void tapLook(GallaryActivity editor, int position) {
        ((RecyclerView) editor.findViewById(R.id.Gallary_recycler_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static int icon(GallaryActivity editor, int id) {
        // Icons are compared by the drawable resource they were created from.
        return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void assertShown(GallaryActivity editor, boolean shown, int... ids) {
        for (int id : ids) {
            // Hidden means INVISIBLE, not GONE, matching LayoutAnimations.
            assertEquals(shown ? View.VISIBLE : View.INVISIBLE, editor.findViewById(id).getVisibility());
        }
    }

    @Test
    public void launcherOpensPickedPhotoFittedIn1800() throws Exception {
        GallaryActivity editor = open();
        // The extra holds the path of the cache copy made by MainActivity.
        assertTrue(new File(editor.getIntent().getStringExtra("Gallery")).isFile());
        ImageView buffer = editor.findViewById(R.id.Gallery_Buffer_imgV);
        Bitmap shown = ((BitmapDrawable) buffer.getDrawable()).getBitmap();
        // 3600x2400 scaled by one half gives 1800x1200.
        assertEquals(1800, shown.getWidth());
        assertEquals(1200, shown.getHeight());
        View gpu = editor.findViewById(R.id.Gallary_Gpu);
        assertTrue(buffer.getMeasuredWidth() > 0);
        // The GPU view is sized to the buffer image's measured size.
        assertEquals(buffer.getMeasuredWidth(), gpu.getLayoutParams().width);
        assertEquals(buffer.getMeasuredHeight(), gpu.getLayoutParams().height);
    }

    @Test
    public void fileThatIsNoPictureEndsInToast() throws Exception {
        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        GallaryActivity editor = pick(notes);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A file that does not decode still reaches the editor, which shows the not_a_picture
        // toast and keeps the GPU view hidden.
        assertEquals(editor.getString(R.string.not_a_picture), ShadowToast.getTextOfLatestToast());
        assertShown(editor, false, R.id.Gallary_Gpu);
        editor.findViewById(R.id.Gallary_save_btn).performClick();
        // With nothing loaded, save does not show the spinner.
        assertShown(editor, false, R.id.Gallery_loadingBar);
    }

    @Test
    public void stripShows38LooksAndATapChoosesOne() throws Exception {
        GallaryActivity editor = open();
        RecyclerView strip = editor.findViewById(R.id.Gallary_recycler_view);
        // 38 rows: position 0 for the unchanged picture plus the 37 looks.
        assertEquals(38, strip.getAdapter().getItemCount());
        // Before any tap the look is position 0, described by its class name alone.
        assertEquals("GPUImageFilter", look(editor));
        tapLook(editor, 3);
        // A tap applies the look at full strength, matching choose with opacity 100.
        assertEquals(FiltersTest.describe(FiltersTest.choose(3, 100, true).get(0)), look(editor));
    }

    @Test
    public void sliderSetsTheLooksStrength() throws Exception {
        GallaryActivity editor = open();
        tapLook(editor, 2);
        SeekBar slider = editor.findViewById(R.id.GallarySlider);
        assertEquals(100, slider.getProgress());
        slider.setProgress(30);
        // Outside adjust mode the slider sets the look's opacity, so 30 gives the same look as
        // choose(2, 30).
        assertEquals(FiltersTest.describe(FiltersTest.choose(2, 30, true).get(0)), look(editor));
        slider.setProgress(0);
        assertEquals(0f, FiltersTest.change(((GPUImageFilterGroup) group(editor).get(0)).getFilters().get(0)), 0f);
    }

    @Test
    public void adjustButtonsSelectTheirSettingAndTheSliderChangesIt() throws Exception {
        GallaryActivity editor = open();
        editor.findViewById(R.id.Gallary_adjust_btn).performClick();
        assertShown(editor, true, R.id.Gallary_Adjust_panel, R.id.Gallary_Adjust_reset_btn);
        assertShown(editor, false, R.id.Gallary_recycler_view);
        // Adjust mode starts with contrast selected and the filters button in its unselected icon.
        assertEquals(R.drawable.adjust_icon_selected, icon(editor, R.id.Gallary_adjust_btn));
        assertEquals(R.drawable.filter_icon_black, icon(editor, R.id.Gallary_filters_btn));
        assertEquals(R.drawable.contrast_icon_selected, icon(editor, R.id.Gallary_Contrast_btn));
        SeekBar slider = editor.findViewById(R.id.GallarySlider);
        // button, its selected icon, its default, its filter in the group, that filter's field at 100
        Object[][] settings = {
                {R.id.Gallary_Contrast_btn, R.drawable.contrast_icon_selected, 50, 1, "mContrast", 1.5f},
                {R.id.Gallary_Exposure_btn, R.drawable.brightness_icon_selected, 50, 3, "mBrightness", 0.4f},
                {R.id.Gallary_Saturation_btn, R.drawable.saturation_icon_selected, 50, 4, "mSaturation", 2f},
                {R.id.Gallary_Sharpen_btn, R.drawable.sharpness_icon_selected, 0, 5, "mSharpness", 2f},
                {R.id.Gallary_Highlight_btn, R.drawable.highlight_icon_selected, 0, 2, "mHighlights", 0f},
                {R.id.Gallary_Shadow_btn, R.drawable.shadow_icon_selected, 0, 2, "mShadows", 1f},
                {R.id.Gallary_WB_btn, R.drawable.wb_icon_selected, 50, 6, "mTemperature", 7000f}};
        // For each button, the tap selects its setting and shows its selected icon. The slider
        // jumps to that setting's default, and moving it to 100 drives the listed field to its
        // value. Highlight and shadow share filter index 2.
        for (Object[] setting : settings) {
            editor.findViewById((int) setting[0]).performClick();
            assertEquals(setting[1], icon(editor, (int) setting[0]));
            assertEquals(setting[2], slider.getProgress());
            slider.setProgress(100);
            assertEquals((float) setting[5], FiltersTest.value(group(editor).get((int) setting[3]), (String) setting[4]), 1e-3f);
        }
        // After the loop white balance is selected, so contrast has its unselected icon again.
        assertEquals(R.drawable.contrast_icon, icon(editor, R.id.Gallary_Contrast_btn));
    }

    @Test
    public void resetRestoresTheSettingsAndKeepsTheLook() throws Exception {
        GallaryActivity editor = open();
        SeekBar slider = editor.findViewById(R.id.GallarySlider);
        tapLook(editor, 2);
        slider.setProgress(40);
        editor.findViewById(R.id.Gallary_adjust_btn).performClick();
        slider.setProgress(90);
        editor.findViewById(R.id.Gallary_Sharpen_btn).performClick();
        slider.setProgress(70);
        editor.findViewById(R.id.Gallary_Adjust_reset_btn).performClick();
        // The slider reads 0 because sharpness, the selected setting, resets to its default of 0.
        assertEquals(0, slider.getProgress());
        // Contrast returns to 1 even though it was at 90 and not selected when reset was tapped.
        assertEquals(1f, FiltersTest.value(group(editor).get(1), "mContrast"), 0f);
        assertEquals(0f, FiltersTest.value(group(editor).get(5), "mSharpness"), 0f);
        // Reset leaves the look at its strength of 40.
        assertEquals(FiltersTest.describe(FiltersTest.choose(2, 40, true).get(0)), look(editor));
    }

    @Test
    public void filtersButtonGoesBackToLooks() throws Exception {
        GallaryActivity editor = open();
        SeekBar slider = editor.findViewById(R.id.GallarySlider);
        slider.setProgress(40);
        editor.findViewById(R.id.Gallary_adjust_btn).performClick();
        slider.setProgress(90);
        editor.findViewById(R.id.Gallary_filters_btn).performClick();
        assertShown(editor, true, R.id.Gallary_recycler_view);
        assertShown(editor, false, R.id.Gallary_Adjust_panel, R.id.Gallary_Adjust_reset_btn);
        assertEquals(R.drawable.filter_icon, icon(editor, R.id.Gallary_filters_btn));
        assertEquals(R.drawable.adjust_icon, icon(editor, R.id.Gallary_adjust_btn));
        // Returning to looks puts the look's opacity of 40 back on the slider.
        assertEquals(40, slider.getProgress());
        // Adjustment values survive the switch; a contrast setting of 90 gives 1.4, as 50 gives
        // 1.0 and 100 gives 1.5.
        assertEquals(1.4f, FiltersTest.value(group(editor).get(1), "mContrast"), 1e-6f);
    }

    /** Taps save, waits for the spinner to stop and returns the file that the scan broadcast names. */
    static File save(GallaryActivity editor) throws Exception {
        editor.findViewById(R.id.Gallary_save_btn).performClick();
        // The spinner appears as soon as save is tapped, before the work finishes.
        assertShown(editor, true, R.id.Gallery_loadingBar);
        waitFor(() -> editor.findViewById(R.id.Gallery_loadingBar).getVisibility() != View.VISIBLE);
        List<Intent> broadcasts = shadowOf(editor.getApplication()).getBroadcastIntents();
        // The latest broadcast must be the media scan request, and its data names the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return new File(scan.getData().getPath());
    }

    @Test
    public void saveWritesTheJpegAndShowsTheSharePanel() throws Exception {
        GallaryActivity editor = open();
        File saved = save(editor);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Lumora"), saved.getParentFile());
        // Saves go into a Lumora folder on external storage with names made of digits and
        // separators.
        assertTrue(saved.getName().matches("Lumora-Rainbow_[-_.\\d]+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1800, jpeg.getWidth());
        // The JPEG is saved at the displayed 1800x1200 size, not at the picked 3600x2400.
        assertEquals(1200, jpeg.getHeight());
        assertShown(editor, true, R.id.Gallery_Share_panel);
        assertTrue(editor.findViewById(R.id.Gallery_Share_panel).isClickable());
        // A second save writes a new file rather than overwriting the first, so the folder holds
        // two.
        assertNotEquals(saved, save(editor));
        assertEquals(2, saved.getParentFile().list().length);
        // A file in the folder's place: the next save cannot open its output.
        for (File file : saved.getParentFile().listFiles()) {
            file.delete();
        }
        saved.getParentFile().delete();
        // A plain file now sits where the folder was, so the next save cannot write its output.
        assertTrue(saved.getParentFile().createNewFile());
        editor.findViewById(R.id.Gallary_save_btn).performClick();
        waitFor(() -> editor.findViewById(R.id.Gallery_loadingBar).getVisibility() != View.VISIBLE);
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // A failed save shows the save_failed toast and leaves the share panel hidden.
        assertShown(editor, false, R.id.Gallery_Share_panel);
    }

    @Test
    public void shareButtonsSendTheSavedJpeg() throws Exception {
        GallaryActivity editor = open();
        File saved = save(editor);
        Object[][] buttons = {
                {R.id.Gallery_share_whatsapp, "com.whatsapp"}, {R.id.Gallery_share_fb, "com.facebook.katana"},
                {R.id.Gallery_share_insta, "com.instagram.android"}, {R.id.Gallery_share_line, "jp.naver.line.android"},
                {R.id.Gallery_share_twitter, "com.twitter.android"}, {R.id.Gallery_share_more, null}};
        // Every platform button sends the saved JPEG pinned to its package. "More" goes through a
        // chooser whose inner intent has no package.
        for (Object[] button : buttons) {
            editor.findViewById((int) button[0]).performClick();
            Intent sent = shadowOf(editor).getNextStartedActivity();
            if (button[1] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("image/jpeg", sent.getType());
            assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(button[1], sent.getPackage());
        }
    }

    @Test
    public void shareToAMissingAppToasts() throws Exception {
        GallaryActivity editor = open();
        save(editor);
        // checkActivities(true) makes starting an unresolvable intent throw
        // ActivityNotFoundException, which exercises SocialShare's toast path.
        shadowOf(editor.getApplication()).checkActivities(true);
        editor.findViewById(R.id.Gallery_share_line).performClick();
        assertEquals(editor.getString(R.string.app_missing, "jp.naver.line.android"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backHidesTheSharePanelThenCloses() throws Exception {
        GallaryActivity editor = open();
        save(editor);
        // The first back only hides the share panel and makes it unclickable.
        editor.onBackPressed();
        assertShown(editor, false, R.id.Gallery_Share_panel);
        assertFalse(editor.findViewById(R.id.Gallery_Share_panel).isClickable());
        assertFalse(editor.isFinishing());
        // The second back finishes the editor with the slide_in_left enter transition.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(R.anim.slide_in_left, shadowOf(editor).getPendingTransitionEnterAnimationResourceId());

        GallaryActivity other = open();
        save(other);
        // The back button finishes the editor even while the share panel is shown.
        other.findViewById(R.id.Gallary_back_btn).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void flipMirrorsACopy() {
        Bitmap src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.RED);
        // In a 2x2 bitmap a horizontal flip moves pixel (0,0) to (1,0), and a vertical flip moves
        // it to (0,1).
        assertEquals(Color.RED, GallaryActivity.flip(src, GallaryActivity.Direction.HORIZONTAL).getPixel(1, 0));
        assertEquals(Color.RED, GallaryActivity.flip(src, GallaryActivity.Direction.VERTICAL).getPixel(0, 1));
        // The source stays unchanged after flipping, and a null direction returns the same bitmap
        // object.
        assertEquals(0, src.getPixel(1, 0));
        assertSame(src, GallaryActivity.flip(src, null));
    }
}
