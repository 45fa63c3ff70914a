/*
 * Shows the touch-gesture help screen: a looping bundled how-to video plus text sections. The
 * two-finger move and pinch sections are hidden on devices that report no multitouch support. A
 * long press on the two-finger move title opens an email chooser prefilled with the id returned by
 * GetApkId.
 */
package com.ixvoro.remove.object.from.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.advasoft.touchretouch.TouchRetouchLib;

public class HelpTouchesActivity extends Activity implements View.OnLongClickListener {
	
	VideoView videoView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_touches);

		// Before Honeycomb the screen is locked to portrait; newer versions follow the device
		// orientation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        videoView = (VideoView)findViewById(R.id.videoView);
        // The clip is addressed as a raw resource of this package through an android.resource URI.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.howto));
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
	        {
	            @Override
	            public void onPrepared(MediaPlayer mp)
		            {
		                // Looping is switched on once the player is prepared, so the clip repeats
		                // for as long as the screen stays open.
		                mp.setLooping(true);
		            }
	        });
		PackageManager pm = this.getPackageManager();
		boolean multitouchsupport =
			pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

		// Without multitouch, the two-finger sections are set to GONE and take no space in the
		// layout. The long-press listener below is still attached to the title, but a GONE view
		// cannot be long-pressed.
		if (multitouchsupport == false) {

			View TwoFingerMoveTitle = findViewById(R.id.TwoFingerMoveTitle);

			View TwoFingerMoveText = findViewById(R.id.TwoFingerMoveText);
			View PinchTitle = findViewById(R.id.PinchTitle);
			View PinchText = findViewById(R.id.PinchText);
			TwoFingerMoveText.setVisibility(android.view.View.GONE);
			TwoFingerMoveTitle.setVisibility(android.view.View.GONE);
			PinchTitle.setVisibility(android.view.View.GONE);
			PinchText.setVisibility(android.view.View.GONE);
		}
        TextView text = (TextView) findViewById(R.id.TwoFingerMoveTitle);
        text.setOnLongClickListener(this);
	}
	
	public boolean onLongClick(View view) {
        String test_id = TouchRetouchLib.GetApkId();
        String[] to = {"mailto:support@mail.example","" };
        Intent emailIntent =
                new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "test id = "+test_id);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test id");
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.text_email_send_using)));
	    // Returning false leaves the long click unconsumed.
	    return false;
	}

}
