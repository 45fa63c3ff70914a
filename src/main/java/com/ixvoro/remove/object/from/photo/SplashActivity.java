/*
 * Shows the splash layout, applies the same portrait lock as the landing page, then after
 * splashDelay opens LandingPageActivity with a fade and finishes itself.
 */
package com.ixvoro.remove.object.from.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds; 3000 gives three seconds.
     */
    private long splashDelay = 3000L;
    /**
     * Created on the main thread, so the posted Runnable runs there.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MediaUtils.logMessage("touchretouch", "onCreate SplashActivity");
        super.onCreate(savedInstanceState);
        MediaUtils.logMessage("touchretouch", "Android version is = " + Build.VERSION.SDK_INT);
        setContentView(R.layout.activity_splash);

        MediaUtils.logMessage("touchretouch", "Splash started");
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && getResources().getConfiguration().smallestScreenWidthDp < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, LandingPageActivity.class));
                SplashActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                // Finishing takes the splash off the back stack, so Back can't return to it.
                SplashActivity.this.finish();
            }
        }, this.splashDelay);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends drops the pending switch to the landing page.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
