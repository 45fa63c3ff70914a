// Stand-in for an ad SDK type named by mediation.v (not rebuilt here).
package com.google.android.gms.ads.b.c;

public class b {
}
