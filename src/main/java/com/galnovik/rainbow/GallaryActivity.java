/*
 * Shows a photo, whose path arrives in the intent extra "Gallery", in a GPU-rendered view. The
 * user picks one of 38 filter positions and tunes seven adjustments with one shared slider, then
 * saves the edited photo as a JPEG and can share it. Every change stores a value in a field and
 * calls RefreshFilters, which rebuilds the whole filter group from the current fields through
 * getFilters; nothing is applied step by step. slider_mode decides which field the slider writes,
 * and which value the slider jumps to when a panel or adjustment button is chosen. Saving runs
 * SaveTask, which reapplies getFilters to the loaded bitmap off the UI thread and records the
 * written file in ShareFile for the share buttons, while save_screen_backed tells back whether to
 * close the share panel or leave.
 */
package com.galnovik.rainbow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;
import com.galnovik.rainbow.Utils.SocialShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class GallaryActivity extends AppCompatActivity {

    /**
     * Selects which stored value the single slider reads and writes: FILTER edits the strength of
     * the chosen preset, and each other mode edits one adjustment.
     */
    private enum SLIDER_MODE
    {
        FILTER,
        SATURATION,

        CONTRAST,
        BRIGHTNESS,
        SHARPNESS,
        SHADOW,
        HIGHLIGHT,
        WB
    }
    SLIDER_MODE slider_mode;

    private List<Filters_attributes> filtersList = new ArrayList<>();
    private RecyclerView recyclerView;
    private Filters_Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Index of the chosen preset, 0..37, set from the tapped list position and passed to
     * Filters.ChooseFilter.
     */
    private int FILTER_POSITION = 0;
    private Filters filters = new Filters(this);
    private GPUImageView imageView;
    private ImageView BackBtn;
    private ImageView MoreBtn;
    private ImageView FBBtn;
    private ImageView InstaBtn;
    private ImageView LineBtn;
    private ImageView TwitterBtn;
    private ImageView WhatsBtn;
    private ImageView SaveBtn;
    private ImageView ResetBtn;
    private ImageView adjust_btn;
    private ImageView filters_btn;
    private Slider opacitySlider;
    /**
     * Loaded bitmap, fitted inside 1800 by 1800 pixels; null until Glide delivers it, which keeps
     * GallerySaveClick from starting a save.
     */
    private Bitmap SavedImg;
    private ImageView BG_imgV;
    private float x1;
    private float x2;

    /**
     * Slider values that getFilters turns into filter parameters through range(), which reads them
     * as percentages; the adjustment start values here are the ones GallaryAdjustResetClick
     * restores, and FilterOpacity is left out of that reset.
     */
    private int FilterOpacity = 100;
    private int ContrastOpacity = 50;
    private int SaturationOpacity = 50;
    private int SharpnessOpacity = 0;
    private int ShadowOpacity = 0;
    private int HightlightOpacity = 0;
    private int WBOpacity = 50;
    private int BrightnessOpacity = 50;

    private ImageView contrast_btn,brightness_btn,saturation_btn,hightlight_btn,sharpen_btn,shadow_btn,wb_btn;
    /**
     * Adjustment buttons in slider order: index 0 contrast, 1 brightness, 2 saturation, 3 sharpen,
     * 4 highlight, 5 shadow, 6 white balance. Both icon arrays below must keep this order, because
     * AdjButtonsSelected indexes all three with one number.
     */
    private ImageView[] Adjbtns = new ImageView[7];
    private ProgressView progressBar;
    HorizontalScrollView Adjust_layout;
    /**
     * True while the share panel is closed, so back leaves the activity; false from the start of a
     * save until the panel is hidden again.
     */
    private boolean save_screen_backed = true;
    /**
     * Last file written by SaveTask, or null after a failed compress; every share button hands it
     * to SocialShare.
     */
    private File ShareFile;
    private int[] AdjBtn_Resources = new int[]{R.drawable.contrast_icon,R.drawable.brightness_icon,R.drawable.saturation_icon,
            R.drawable.sharpness_icon,R.drawable.highlight_icon,R.drawable.shadow_icon,R.drawable.wb_icon};
    private int[] AdjBtn_SelectedResources = new int[]{R.drawable.contrast_icon_selected,R.drawable.brightness_icon_selected,R.drawable.saturation_icon_selected,
            R.drawable.sharpness_icon_selected,R.drawable.highlight_icon_selected,R.drawable.shadow_icon_selected,R.drawable.wb_icon_selected};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        progressBar = findViewById(R.id.Gallery_loadingBar);
        contrast_btn = findViewById(R.id.Gallary_Contrast_btn);
        brightness_btn = findViewById(R.id.Gallary_Exposure_btn);
        saturation_btn = findViewById(R.id.Gallary_Saturation_btn);
        hightlight_btn = findViewById(R.id.Gallary_Highlight_btn);
        sharpen_btn = findViewById(R.id.Gallary_Sharpen_btn);
        shadow_btn = findViewById(R.id.Gallary_Shadow_btn);
        wb_btn = findViewById(R.id.Gallary_WB_btn);
        // The reset button only applies to adjustments, so it stays hidden until
        // GallaryAdjustBtnClick shows it.
        findViewById(R.id.Gallary_Adjust_reset_btn).setVisibility(View.INVISIBLE);

        filters_btn = findViewById(R.id.Gallary_filters_btn);
        adjust_btn = findViewById(R.id.Gallary_adjust_btn);
        adjust_btn.setImageResource(R.drawable.adjust_icon);
        Adjbtns[0] = contrast_btn;
        Adjbtns[1] = brightness_btn;
        Adjbtns[2] = saturation_btn;
        Adjbtns[3] = sharpen_btn;
        Adjbtns[4] = hightlight_btn;
        Adjbtns[5] = shadow_btn;
        Adjbtns[6] = wb_btn;
        // Marks contrast, ID 1, as selected so the icons already match the CONTRAST mode that
        // GallaryAdjustBtnClick starts in.
        AdjButtonsSelected(1);
        Adjust_layout = findViewById(R.id.Gallary_Adjust_panel);
        Adjust_layout.setVisibility(View.INVISIBLE);

        imageView = findViewById(R.id.Gallary_Gpu);
        // Stays hidden until the pre-draw listener in FetchImage has sized it to the buffer image.
        imageView.setVisibility(View.INVISIBLE);

        recyclerView = findViewById(R.id.Gallary_recycler_view);
        opacitySlider = findViewById(R.id.GallarySlider);

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);

        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mAdapter = new Filters_Adapter(filtersList, new Filters_Adapter.FiltersAdapterListener() {

            @Override
            public void FilterOnClick(View v, int position) {
                // The tapped position becomes the preset index, and RefreshFilters rebuilds the
                // group so the preview shows it.
                FILTER_POSITION = position;

                RefreshFilters();
                recyclerView.smoothScrollToPosition(position);
            }

        },this);

        mLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        FetchImage(); // Importing image and displaying it to the ImageView.

        // Glide loads asynchronously, so the list, slider and filter setup below run before any
        // image has arrived.
        PrepareFiltersData();
        findViewById(R.id.Gallery_Share_panel).setVisibility(View.INVISIBLE);
        findViewById(R.id.Gallery_Share_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the panel closes it, the same as back while it is open, and turns its
                // clicks off until the next successful save.
                LayoutAnimations.SlideBarHide(findViewById(R.id.Gallery_Share_panel));
                v.setClickable(false);
                save_screen_backed = true;

            }
        });
        // Starts in filter mode, matching the filter list that is visible and the adjust panel
        // that is hidden.
        slider_mode = SLIDER_MODE.FILTER;
        opacitySlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {


                // Stores the new value in the field of the current mode, so the mode has to be set
                // before any setValue call meant for a different field.
                switch (slider_mode)
                {
                    case FILTER:
                        FilterOpacity = newValue;
                        break;
                    case CONTRAST:
                        ContrastOpacity = newValue;
                        break;
                    case SATURATION:
                        SaturationOpacity = newValue;
                        break;
                    case SHARPNESS:
                        SharpnessOpacity = newValue;
                        break;
                    case SHADOW:
                        ShadowOpacity = newValue;
                        break;
                    case HIGHLIGHT:
                        HightlightOpacity = newValue;
                        break;
                    case WB:
                        WBOpacity = newValue;
                        break;
                    case BRIGHTNESS:
                        BrightnessOpacity = newValue;
                        break;
                }

                // Each slider move rebuilds the full group; e.g. contrast at 75 gives range(75,
                // 0.5, 1.5) = 1.25.
                RefreshFilters();
            }
        });

        for (int x=0;x<Adjbtns.length;x++)
        {
            // b is one-based to match both AdjButtonsSelected and the case numbers below; each
            // listener captures its own final copy.
            final int b = x+1;
            Adjbtns[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdjButtonsSelected(b);
                    switch (b)
                    {
                        case 1: {
                            // The mode is switched before setValue so that a position change
                            // reported for this value lands in the contrast field, not the
                            // previous mode's.
                            slider_mode = SLIDER_MODE.CONTRAST;
                            opacitySlider.setValue(ContrastOpacity,true);
                            break;
                        }
                        case 2: {
                            slider_mode = SLIDER_MODE.BRIGHTNESS;
                            opacitySlider.setValue(BrightnessOpacity, true);
                            break;
                        }
                        case 3: {
                            slider_mode = SLIDER_MODE.SATURATION;
                            opacitySlider.setValue(SaturationOpacity,true);
                            break;
                        }
                        case 4: {
                            slider_mode = SLIDER_MODE.SHARPNESS;
                            opacitySlider.setValue(SharpnessOpacity,true);
                            break;
                        }
                        case 5: {
                            slider_mode = SLIDER_MODE.HIGHLIGHT;
                            opacitySlider.setValue(HightlightOpacity,true);
                            break;
                        }
                        case 6: {
                            slider_mode = SLIDER_MODE.SHADOW;
                            opacitySlider.setValue(ShadowOpacity,true);
                            break;
                        }
                        case 7: {
                            slider_mode = SLIDER_MODE.WB;
                            opacitySlider.setValue(WBOpacity,true);
                            break;
                        }
                    }

                }
            });
        }
        // Applies the start values so the preview already carries the default group when the image
        // arrives.
        RefreshFilters();

        MoreBtn = findViewById(R.id.Gallery_share_more);
        FBBtn = findViewById(R.id.Gallery_share_fb);
        InstaBtn = findViewById(R.id.Gallery_share_insta);
        WhatsBtn = findViewById(R.id.Gallery_share_whatsapp);
        TwitterBtn = findViewById(R.id.Gallery_share_twitter);
        LineBtn = findViewById(R.id.Gallery_share_line);
        ResetBtn = findViewById(R.id.Gallary_Adjust_reset_btn);
        SaveBtn = findViewById(R.id.Gallary_save_btn);
        BackBtn = findViewById(R.id.Gallary_back_btn);



        TwitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                GalleryTwitterClick();

            }
        });
        WhatsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                GalleryWhatsappClick();
            }
        });
        LineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                GalleryLineClick();
            }
        });
        MoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                GalleryMoreClick();

            }
        });

        FBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                GalleryFBClick();
            }
        });
        InstaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                GalleryInstaClick();
            }
        });
        adjust_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                GallaryAdjustBtnClick();

            }
        });
        filters_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                 GallaryFiltersBtnClick();

            }
        });
        SaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                GallerySaveClick();
            }
        });
        ResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GallaryAdjustResetClick();
            }
        });
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                 GalleryBackClick(); // handled backpressed below.
            }
        });

    }


    private void PrepareFiltersData() {
        // One entry per available filter.
        // The list holds 38 empty entries, so the selectable positions are 0..37. Only the count
        // matters, because the position is what selects the filter.
        for (int x=0; x < 38; x++)
        {
            filtersList.add(new Filters_attributes());
        }
        // Tells the adapter the list grew so the 38 items appear.
        mAdapter.notifyDataSetChanged();
    }
    private void RefreshFilters(){
        // The filter group is built anew on each call, so every field is read at its current
        // value.
        imageView.setFilter(getFilters());
    }

    /**
     * Chains the chosen preset at FilterOpacity strength, then contrast, highlight/shadow,
     * brightness, saturation, sharpen and white balance in that fixed order. Both the preview and
     * SaveTask call it, so a save uses exactly the settings shown. With the start values contrast
     * and saturation get 1.0, brightness 0.0, sharpen 0.0, shadow 0.0, highlight 1.0 and
     * temperature 5000.
     */
    private GPUImageFilterGroup getFilters() {
        GPUImageFilterGroup filtersGroup = new GPUImageFilterGroup();
        filtersGroup.addFilter(Filters.ChooseFilter(FILTER_POSITION,FilterOpacity,50,50,50,false,false,false,false,true,this.getResources()));
        filtersGroup.addFilter(new GPUImageContrastFilter(range(ContrastOpacity, 0.5f, 1.5f)));
        // Highlight uses a reversed range, so slider 0 gives 1.0 and slider 100 gives 0.0; shadow
        // runs from 0.0 to 1.0.
        filtersGroup.addFilter(new GPUImageHighlightShadowFilter(range(ShadowOpacity, 0.0f, 1.0f), range(HightlightOpacity, 1.0f, 0.0f)));
        filtersGroup.addFilter(new GPUImageBrightnessFilter(range(BrightnessOpacity, -0.40f, 0.40f)));
        filtersGroup.addFilter(new GPUImageSaturationFilter(range(SaturationOpacity, 0.0f, 2.0f)));
        filtersGroup.addFilter(new GPUImageSharpenFilter(range(SharpnessOpacity,0.0f,2.0f)));
        GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        // e.g. slider 25 gives range(25, 3000, 7000) = 4000.
        whiteBalanceFilter.setTemperature(range(WBOpacity,3000f,7000f));
        filtersGroup.addFilter(whiteBalanceFilter);
        return filtersGroup;
    }
    /**
     * Maps a 0..100 percentage linearly onto start..end, and start may exceed end for a reversed
     * scale; e.g. range(50, -0.40, 0.40) = 0.8 * 50 / 100 - 0.40 = 0.0. Values outside 0..100 are
     * not clamped and land past the ends.
     */
    protected static float range(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 100.0f + start;
    }
    /**
     * Restores the adjustment start values but leaves the preset and its strength alone.
     */
    public void GallaryAdjustResetClick() {
        ContrastOpacity = 50;
        BrightnessOpacity = 50;
        SaturationOpacity = 50;
        SharpnessOpacity = 0;
        HightlightOpacity = 0;
        ShadowOpacity = 0;
        WBOpacity = 50;
        // Moves the slider to the value of whichever mode is active, so slider and field agree; in
        // FILTER mode it just shows FilterOpacity again.
        switch (slider_mode)
        {
            case FILTER:
                opacitySlider.setValue(FilterOpacity,true);
                break;
            case CONTRAST:
                opacitySlider.setValue(ContrastOpacity,true);
                break;
            case SATURATION:
                opacitySlider.setValue(SaturationOpacity,true);
                break;
            case SHARPNESS:
                opacitySlider.setValue(SharpnessOpacity,true);
                break;
            case SHADOW:
                opacitySlider.setValue(ShadowOpacity,true);
                break;
            case HIGHLIGHT:
                opacitySlider.setValue(HightlightOpacity,true);
                break;
            case WB:
                opacitySlider.setValue(WBOpacity,true);
                break;
            case BRIGHTNESS:
                opacitySlider.setValue(BrightnessOpacity,true);
                break;
        }

        RefreshFilters();
    }
    @Override
    public void onBackPressed() {
            // With the share panel closed, back leaves the activity with a slide animation; with
            // it open, back only closes the panel, and the next back leaves.
            if (save_screen_backed)
            {
                super.onBackPressed();
                // Called after super.onBackPressed has started finishing the activity, so this
                // slide replaces the default exit transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            else
            {
                LayoutAnimations.SlideBarHide(findViewById(R.id.Gallery_Share_panel));
                findViewById(R.id.Gallery_Share_panel).setClickable(false);
                save_screen_backed = true;
            }
    }


    // <------------ All Click Events ---------------->

    public void AdjButtonsSelected(int ID)
    {
        // Resets all seven icons first so only one button shows as selected. ID is one-based; a
        // value outside 1..7 throws ArrayIndexOutOfBoundsException.
        for (int x=0;x<Adjbtns.length;x++) {
                Adjbtns[x].setImageResource(AdjBtn_Resources[x]);
        }
        Adjbtns[ID-1].setImageResource(AdjBtn_SelectedResources[ID-1]);
    }
    /**
     * Switches the toolbar to the adjust panel and always starts on contrast, moving the slider to
     * ContrastOpacity.
     */
    public void GallaryAdjustBtnClick()
    {
        findViewById(R.id.Gallary_Adjust_reset_btn).setVisibility(View.VISIBLE);
        filters_btn.setImageResource(R.drawable.filter_icon_black);
        adjust_btn.setImageResource(R.drawable.adjust_icon_selected);
        LayoutAnimations.toolBarShow(findViewById(R.id.Gallary_Adjust_panel));
        LayoutAnimations.toolBarHide(findViewById(R.id.Gallary_recycler_view));
        slider_mode = SLIDER_MODE.CONTRAST;
        opacitySlider.setValue(ContrastOpacity,true);
        AdjButtonsSelected(1);
    }
    /**
     * Returns to the filter list and points the slider at FilterOpacity, the preset strength.
     */
    public void GallaryFiltersBtnClick()
    {
        findViewById(R.id.Gallary_Adjust_reset_btn).setVisibility(View.INVISIBLE);
        adjust_btn.setImageResource(R.drawable.adjust_icon);
        filters_btn.setImageResource(R.drawable.filter_icon);
        LayoutAnimations.toolBarHide(findViewById(R.id.Gallary_Adjust_panel));
        LayoutAnimations.toolBarShow(findViewById(R.id.Gallary_recycler_view));
        slider_mode = SLIDER_MODE.FILTER;
        opacitySlider.setValue(FilterOpacity,true);
    }
    public void GallerySaveClick()
    {
        // Until a photo has loaded there is nothing to save.
        if (SavedImg == null)
        {
            return;
        }
        // Set before the task runs, so back pressed during the save hides the panel instead of
        // leaving.
        save_screen_backed = false;
        // Passes the loaded bitmap, not the preview; SaveTask renders the filters onto it again.
        new SaveTask().execute(SavedImg);
    }
    /**
     * Each share method wraps ShareFile, the file from the last save, in a new SocialShare and
     * calls one of its share methods.
     */
    public void GalleryWhatsappClick()
    {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageWhatsApp();
    }
    public void GalleryFBClick()
    {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageFB();
    }
    public void GalleryInstaClick()
    {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageInstagram();
    }
    public void GalleryLineClick()
    {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageLine();
    }
    public void GalleryTwitterClick()
    {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageTwitter();
    }
    public void GalleryMoreClick()
    {
        SocialShare socialShare = new SocialShare(this, ShareFile);
        socialShare.shareImageMore();
    }
    public void GalleryBackClick()
    {
        save_screen_backed = true;
        // save_screen_backed is forced true first, so this button leaves the activity even while
        // the share panel is open.
        onBackPressed();
    }



    // <---------- Fetching Image --------------->
    private void FetchImage() {
        File f;  //Handle img
        // Without the "Gallery" extra nothing is loaded, SavedImg stays null and saving does
        // nothing.
        if (this.getIntent().hasExtra("Gallery")) {
            f = new File(this.getIntent().getStringExtra("Gallery"));
            // Decodes the file as a bitmap scaled to fit within 1800 by 1800 pixels.
            Glide.with(this).load(f).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>(1800,1800) {
                @Override
                public void onLoadFailed(Exception e,Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // Glide gives no exception for a file that decodes to no picture.
                    Toast.makeText(GallaryActivity.this,e != null ? e.getMessage() : getString(R.string.not_a_picture),Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim){
                    // Kept for saving; the GPU view gets the same bitmap for the preview.
                    SavedImg = bitmap;
                    imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                    imageView.setImage(bitmap);

                    // Hidden buffer image, used to measure the display area
                    BG_imgV = findViewById(R.id.Gallery_Buffer_imgV);
                    BG_imgV.setVisibility(View.INVISIBLE);

                    // The buffer view lays the bitmap out with its own scaling, and its measured
                    // size, read below, becomes the size of the GPU view.
                    BG_imgV.setImageBitmap(bitmap);

                    //adjusting the image pos to the display buffer
                    ViewTreeObserver vto = BG_imgV.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so the resize runs only once, on the first draw after
                            // the bitmap is set.
                            BG_imgV.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Sizes the GPU view to the buffer's measured width and height,
                            // centred in its FrameLayout parent, before showing it.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BG_imgV.getMeasuredWidth(), BG_imgV.getMeasuredHeight(), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            imageView.setLayoutParams(params);
                            imageView.setVisibility(View.VISIBLE);

                            // Returning true lets this frame draw.
                            return true;
                        }
                    });
                }
            });
        }
    }



    // <----------- Classes ---------------->

    private class SaveTask extends AsyncTask<Bitmap, Void, File> {

        /**
         * Starts the spinner on the UI thread before the background save begins; onPostExecute
         * stops it.
         */
        protected void onPreExecute() {
            progressBar.start();
        }

        /**
         * Shows the share panel and makes it clickable once the save has finished. A failed save
         * hides the panel, as back does, so that no share runs with a missing or older file.
         */
        protected void onPostExecute(File result) {
            if (result != null)
            {
                LayoutAnimations.SlideBarShow(findViewById(R.id.Gallery_Share_panel));
                findViewById(R.id.Gallery_Share_panel).setClickable(true);
            }
            else
            {
                Toast.makeText(GallaryActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                LayoutAnimations.SlideBarHide(findViewById(R.id.Gallery_Share_panel));
                findViewById(R.id.Gallery_Share_panel).setClickable(false);
                save_screen_backed = true;
            }
            // Called after either branch, so the spinner stops whether or not the save worked.
            progressBar.stop();
        }

        @SuppressLint("SimpleDateFormat")
        protected File doInBackground(Bitmap... params) {

            // A separate off-screen GPUImage applies the current getFilters() group to the passed
            // bitmap, so the file matches the preview at the moment of saving.
            GPUImage gpuimage = new GPUImage(GallaryActivity.this);
            gpuimage.setImage(params[0]);
            gpuimage.setFilter(getFilters());
            // The quoted parts are literal text around the timestamp, which runs down to seconds
            // plus milliseconds (S), so two saves within one second still get different names.
            String timestamp = new SimpleDateFormat("'Lumora-Rainbow_'yyyy-MM-dd_HH-mm-ss.S'.jpg'").format(new Date());
            // The file goes into a Lumora folder at the root of external storage.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lumora", timestamp);

            // check folder
            File ckeckfolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lumora");
            // The folder is made before the stream opens, because FileOutputStream cannot create
            // missing parent folders.
            if (!ckeckfolder.exists())
            {
                ckeckfolder.mkdirs();
            }

            FileOutputStream fileOut = null;
            try {
                fileOut = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting. Only a successful compress sends the
                // media scan broadcast so gallery apps list the new file; a false return clears
                // file so the task returns null.
                if (gpuimage.getBitmapWithFilterApplied().compress(Bitmap.CompressFormat.JPEG, 100, fileOut)) {
                    GallaryActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
                }
                else
                {
                    file = null;
                }
            } catch (Throwable throwable) {
                try {
                    if (fileOut != null) {
                        fileOut.close();
                    }
                    throw throwable;
                } catch (IOException iOException) {
                return null;
                }
            }
            try {
                if (fileOut != null) {
                    fileOut.close();
                }
                // Set on the background thread only after the stream closes; null if compress
                // failed.
                ShareFile = file;
                return file;

            }  catch (IOException iOException) {
                return null;
            }
        }
    }
    /**
     * Axis for flip.
     */
    public static enum Direction{VERTICAL, HORIZONTAL};
    /**
     * Returns a new bitmap mirrored by a -1 scale on one axis: VERTICAL turns it upside down,
     * HORIZONTAL mirrors left to right. A null type reaches the last branch and returns src
     * itself, not a copy.
     */
    public static Bitmap flip(Bitmap src, Direction type)
    {
        Matrix matrix = new Matrix();
        if(type == Direction.VERTICAL)
        {
            matrix.preScale(1.0f, -1.0f);
        }
        else if(type == Direction.HORIZONTAL)
        {
            matrix.preScale(-1.0f, 1.0f);
        }
        else
        {
            return src;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
