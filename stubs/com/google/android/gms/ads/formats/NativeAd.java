// Stand-in for an ad SDK type named by mediation.UnifiedNativeAdMapper (not rebuilt here).
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    public abstract static class Image {
    }
}
