/*
 * Stand-in for the Material library's ProgressView, which no registry serves: a spinner that
 * start() shows and stop() hides.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(INVISIBLE);
    }
}
