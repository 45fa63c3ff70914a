/*
 * Holds a native ad's assets in public fields that callers set and read directly, along with two
 * override flags and an extras Bundle; nothing here checks or fills them.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class UnifiedNativeAdMapper {
    public String headline;
    public List<NativeAd.Image> images;
    public String body;
    public NativeAd.Image icon;
    public String callToAction;
    public String advertiser;
    /**
     * Boxed, so null can stand for a rating that was never set; unboxing it to a double while it
     * is null throws.
     */
    public Double starRating;
    public String store;
    public String price;
    public VideoController videoController;
    public boolean hasVideoContent;
    public View adChoicesContent;
    public View mediaView;
    public Object n;
    public boolean overrideImpressionRecording;
    public boolean overrideClickHandling;
    public Bundle extras;

    public UnifiedNativeAdMapper() {
        // Starts as an empty Bundle, so extras is non-null until someone reassigns this public field.
        this.extras = new Bundle();
    }

    public void a(View view) {
    }
}
