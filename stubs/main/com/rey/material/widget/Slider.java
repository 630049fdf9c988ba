/*
 * Stand-in for the Material library's Slider, which no registry serves: a SeekBar (0..max) whose
 * setValue moves it, and whose listener hears every change, from the user or from setValue.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class Slider extends SeekBar {

    public interface OnPositionChangeListener {
        void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue);
    }

    private OnPositionChangeListener listener;
    private int value;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        value = getProgress();
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int oldValue = value;
                value = progress;
                if (listener != null) {
                    listener.onPositionChanged(Slider.this, fromUser, oldValue / (float) getMax(), progress / (float) getMax(), oldValue, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The animation flag is ignored in this stub and the progress jumps at once, unlike the
     * library's Slider, which animates the thumb when the flag is true.
     */
    public void setValue(float value, boolean animation) {
        setProgress(Math.round(value));
    }
}
