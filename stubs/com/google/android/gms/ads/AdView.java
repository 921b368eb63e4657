package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): a banner view. A loaded banner is a plain
 * placeholder with the word "Ad".
 */
public class AdView extends TextView {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The request is ignored, and no check is made that the ad unit id and size are set, unlike
     * Google Mobile Ads, which throws IllegalStateException when either is missing.
     */
    public void loadAd(AdRequest request) {
        final LoadAdError error = MobileAds.nextLoadError();
        MobileAds.answer(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onAdFailedToLoad(error);
                    return;
                }
                setText("Ad");
                setTextColor(Color.BLACK);
                setBackgroundColor(Color.rgb(255, 213, 79));
                setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
                listener.onAdLoaded();
                listener.onAdImpression();
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
