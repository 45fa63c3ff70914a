// Stand-in for the ad SDK's initialisation entry point (not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
