// Stand-in for the ad SDK's marker annotation on mediation.v (not rebuilt here).
package com.google.android.gms.internal.ads;

public @interface pq {
}
