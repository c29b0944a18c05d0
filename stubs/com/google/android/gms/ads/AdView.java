/*
 * Stand-in for the Google Mobile Ads AdView (com.google.android.gms.ads.AdView): a banner-sized view.
 * No ad network is reached from here: loadAd loads a blank ad (the listener hears onAdLoaded on the
 * main looper), and a tap on a loaded banner opens and clicks it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            if (loaded && adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClicked();
            }
        });
    }

    /**
     * The real AdView throws when no ad size or ad unit id is set; this stub loads without that
     * check and never fails.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The standard banner: 320 x 50 dp.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }
}
