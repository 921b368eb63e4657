/*
 * Builds a frame layout with two children. An image view fills the whole view and stretches its
 * picture with FIT_XY. A "Close" label with a rounded dark-gray background sits in the top-end
 * corner. The image is added first, so the label draws over it. Getters expose both children so
 * other code can set the image and attach a close handler, and the view carries a FloatAdInfo that
 * stays null until setFloatAdInfo runs.
 */
package com.transsion.gamead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.gamead.bean.FloatAdInfo;

/**
 * The float ad's view: its image filling the view and a close control in the top-right corner.
 */
public class FloatAdView extends FrameLayout {
    private final AppCompatImageView adView;
    private final TextView closeLayout;
    private FloatAdInfo floatAdInfo;

    public FloatAdView(Context context) {
        super(context);
        adView = new AppCompatImageView(context);
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(adView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        closeLayout = new TextView(context);
        closeLayout.setText("Close");
        closeLayout.setTextColor(Color.WHITE);
        closeLayout.setGravity(Gravity.CENTER);
        // The base unit is 4 dp in pixels; at density 2.0, pad is 8, giving 16 px side padding, 8
        // px top and bottom padding and a 24 px corner radius.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        closeLayout.setPadding(2 * pad, pad, 2 * pad, pad);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.DKGRAY);
        shape.setCornerRadius(3 * pad);
        closeLayout.setBackground(shape);
        addView(closeLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public AppCompatImageView getAdView() {
        return adView;
    }

    public View getCloseLayout() {
        return closeLayout;
    }

    public FloatAdInfo getFloatAdInfo() {
        return floatAdInfo;
    }

    public void setFloatAdInfo(FloatAdInfo floatAdInfo) {
        this.floatAdInfo = floatAdInfo;
    }
}
