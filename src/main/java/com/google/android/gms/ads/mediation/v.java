package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.ads.pq;

import java.util.List;

@pq
public class v {
    public String a;
    public List<com.google.android.gms.ads.b.c.b> b;
    public String c;
    public com.google.android.gms.ads.b.c.b d;
    public String e;
    public String f_3;
    public Double g;
    public String h;
    public String i;
    public com.google.android.gms.ads.k j;
    public boolean k;
    public View l;
    public View m;
    public Object n;
    public boolean p;
    public boolean q;
    public Bundle o;

    public v() {
        // Starts as an empty Bundle, so o is non-null until someone reassigns this public field.
        this.o = new Bundle();
    }

    /**
     * The body is empty, so this call has no effect unless a subclass overrides it.
     */
    public void a(View view) {
    }
}
