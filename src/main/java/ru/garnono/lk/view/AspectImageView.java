/*
 * ImageView that can force its measured height to width × aspectRatio. A change to either setting
 * calls requestLayout so that the new size is measured.
 */
package ru.garnono.lk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by a ratio (height = width * ratio) when enabled.
 */
public class AspectImageView extends ImageView {

    /**
     * Defaults to 0, so enabling the ratio without setting a value measures a height of 0.
     */
    private float aspectRatio;
    private boolean aspectRatioEnabled;

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first to obtain the width. The height it computed, and
        // heightMeasureSpec, are then overridden. For example, a width of 300 with a ratio of 0.5
        // gives Math.round(150.0) = 150.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * aspectRatio));
        }
    }
}
