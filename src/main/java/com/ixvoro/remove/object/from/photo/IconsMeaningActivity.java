/*
 * Shows the static help page that explains the app's icons and locks it to portrait on versions
 * older than Honeycomb.
 */
package com.ixvoro.remove.object.from.photo;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

public class IconsMeaningActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_icons_meaning);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
