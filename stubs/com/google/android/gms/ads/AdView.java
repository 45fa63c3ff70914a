// Stand-in for the ad SDK's banner view (not rebuilt here): an empty view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is served here, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
