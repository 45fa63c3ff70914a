// Stand-in for an ad SDK type named by mediation.UnifiedNativeAdMapper (not rebuilt here).
package com.google.android.gms.ads;

public class VideoController {
}
