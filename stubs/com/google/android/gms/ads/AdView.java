// Stand-in for the ad SDK's banner view (not rebuilt here): an empty view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner for the request: no ad is served here, so the view stays empty. */
    public void a(d_2 request) {
    }
}
