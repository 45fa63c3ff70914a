// Stand-in for the ad SDK's ad request and its builder (not rebuilt here).
package com.google.android.gms.ads;

public final class d_2 {
    public static final class a {
        public d_2 a() {
            return new d_2();
        }
    }
}
