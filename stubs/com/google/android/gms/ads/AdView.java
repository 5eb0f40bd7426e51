// Stand-in for the ads SDK, which is not served here: it lets the app's ad code run and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AdEventListener;
import unnamed.AdRequestSpec;
import unnamed.BannerSize;

/** A plain grey bar of banner height, so one sees where the ad stands. */
public class AdView extends View {
    public String adUnitId;
    public BannerSize adSize = new BannerSize(320);
    public AdEventListener adListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdEventListener listener) {
        adListener = listener;
    }

    /**
     * Reports a load at once and fetches nothing, unlike the real AdView, which loads
     * asynchronously.
     */
    public void loadAd(AdRequestSpec request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
