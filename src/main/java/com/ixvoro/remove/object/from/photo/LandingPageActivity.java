/*
 * Runs the start screen, which offers camera or gallery as the image source plus a tutorial, saved
 * creations, rating, sharing and a privacy page. The pick_Image, tutoiral_Help and creationPage
 * taps are gated by an interstitial: pendingAction records the tap, and the action runs from
 * onAdClosed if an ad is loaded, otherwise at once. Camera capture goes through ImagePicker under
 * request 303, and its PickerListener callbacks open the editor under 302. A gallery pick (301)
 * sends its Uri straight to the editor. While a source or the editor is pending, isBusy and the
 * progress overlay disable the source buttons and the back key.
 */
package com.ixvoro.remove.object.from.photo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvoro.remove.object.from.photo.gallery.MyCreation;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LandingPageActivity extends Activity implements View.OnClickListener, PickerListener {
    private AdView adView;
    private ImagePicker imagePicker;
    /**
     * Overlay holding the camera and gallery buttons; pick_Image shows it, and cancel or choosing
     * a source hides it.
     */
    private RelativeLayout selectImageDialog;
    /**
     * True from showProgress until hideProgress; onBackPressed ignores the key meanwhile.
     */
    private boolean isBusy = false;
    private InterstitialAd interstitialAd;
    /**
     * Ad-gated action to run once the interstitial closes: 1 shows the source panel, 3 opens the
     * tutorial and 4 opens creations.
     */
    private int pendingAction;

    private void setButtonEnabled(final int id, final boolean isEnabled) {
        findViewById(id).setEnabled(isEnabled);
    }

    private void showProgress() {
        isBusy = true;
        findViewById(R.id.ProgressLayout).setVisibility(View.VISIBLE);
        disableSourceButtons();
    }

    private void hideProgress() {
        isBusy = false;
        findViewById(R.id.ProgressLayout).setVisibility(View.INVISIBLE);
        // Only the two source buttons are re-enabled, matching what showProgress disabled.
        setButtonEnabled(R.id.CameraBtn, true);
        setButtonEnabled(R.id.GalleryBtn, true);
    }

    private void disableSourceButtons() {
        setButtonEnabled(R.id.CameraBtn, false);
        setButtonEnabled(R.id.GalleryBtn, false);
    }

    // Requests any missing camera or storage permission; returns true only when both are granted
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<String>();
        int storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 1 is answered in onRequestPermissionsResult. The answer arrives later,
            // so the tap that caused the request does nothing more. For example, with only CAMERA
            // granted the array holds just WRITE_EXTERNAL_STORAGE and false is returned.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    @Override
    public void onImageUnavailable() {
        // The picker found no usable image, so the overlay is cleared and the user can choose
        // again.
        hideProgress();
    }

    @Override
    public void onImageReady(final String filePath, final String orient, final int what) {
        // hideProgress followed by showProgress leaves the overlay shown and isBusy true while the
        // editor runs; both are cleared when the editor returns RESULT_CANCELED.
        hideProgress();
        showProgress();
        Intent i = new Intent();
        i.setClass(this, TouchRetouchMainActivity.class);
        // "picsource" passes the picker's source code (701, 702 or 703) along with the path and
        // orientation.
        i.putExtra("picsource", what);
        i.putExtra("picpath", filePath);
        i.putExtra("picorient", orient);
        startActivityForResult(i, 302);
    }

    @Override
    public void onStorageError() {
        hideProgress();
        // Dialog id 801 is built by onCreateDialog.
        showDialog(801);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        MediaUtils.logMessage("touchretouch", "OnactivityResult firstPage");


        // Request codes are 301 for the gallery chooser, 302 for the editor and 303 for the camera.
        switch (requestCode) {

            case 301:
                MediaUtils.logMessage("touchretouch", "PICK_IMAGE_REQUEST");
                if (resultCode == RESULT_OK) {
                    // The chosen Uri goes to the editor as intent data, without the path and
                    // orientation lookup ImagePicker does for camera shots.
                    Uri imageUri = data.getData();
                    Intent i = new Intent();
                    i.setClass(this, TouchRetouchMainActivity.class);
                    i.setData(imageUri);
                    startActivityForResult(i, 302);

                } else {
                    hideProgress();
                }
                break;

            case 302:
                // RESULT_FIRST_USER from the editor is passed on to this activity's caller, and
                // this screen closes too.
                if (resultCode == RESULT_FIRST_USER) {

                    MediaUtils.logMessage("touchretouch", "Finish Activity");
                    setResult(RESULT_FIRST_USER);
                    finish();
                }

                if (resultCode == RESULT_CANCELED) {
                    MediaUtils.logMessage("touchretouch", "resultCode canceled");
                    // A cancelled editor brings the user back here with the source buttons enabled
                    // again.
                    hideProgress();
                }

                break;

            case 303:
                if (resultCode == RESULT_OK) {

                    // The picker ends in onImageReady, which opens the editor, or in
                    // onImageUnavailable.
                    imagePicker.handleActivityResult(data);

                } else {

                    if (resultCode == RESULT_CANCELED) {
                        hideProgress();
                    }

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while isBusy holds; otherwise the screen closes with RESULT_CANCELED.
        if (isBusy) {
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v == findViewById(R.id.CameraBtn)) {


            // Capture starts only when both permissions are held; otherwise a request is issued
            // and the user must tap again after answering it.
            if (checkPermissions()) {
                // Progress is shown before the camera opens, so the buttons stay disabled until a
                // result, a cancel or a storage error clears it.
                showProgress();
                selectImageDialog.setVisibility(View.GONE);
                imagePicker.openCamera();

            } else {

                checkPermissions();

            }

        }
        if (v == findViewById(R.id.GalleryBtn)) {
            if (checkPermissions()) {
                showProgress();
                selectImageDialog.setVisibility(View.GONE);
                Intent open_Gallery = new Intent(Intent.ACTION_GET_CONTENT);
                open_Gallery.setType("image/*");
                // Request code 301 sends the pick back to the gallery case of onActivityResult.
                startActivityForResult(Intent.createChooser(open_Gallery, getString(R.string.select_open_source_title)), 301);


            } else {

                checkPermissions();
            }

        }


        if (v == findViewById(R.id.pick_Image)) {
            // pendingAction is set before show() so that onAdClosed knows what to run; with no
            // loaded ad the action runs right away.
            this.pendingAction = 1;
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            } else {
                this.selectImageDialog.setVisibility(View.VISIBLE);
            }
        }
        if (v == findViewById(R.id.tutoiral_Help)) {
            this.pendingAction = 3;
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            } else {
                startActivity(new Intent(this, HelpTouchesActivity.class));
            }
        }
        if (v == findViewById(R.id.cancelBtn)) {
            this.selectImageDialog.setVisibility(View.GONE);
        }
        if (v == findViewById(R.id.creationPage)) {
            this.pendingAction = 4;
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            } else if (checkPermissions()) {
                startActivity(new Intent(this, MyCreation.class));
            }
        }
        if (v == findViewById(R.id.rate_US)) {
            try {
                // The store app's market scheme is tried first; if no activity handles it, the web
                // page of the same listing is opened.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.remove.object.from.photo")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.remove.object.from.photo")));
            }
        }

        if (v == findViewById(R.id.privacyPolicyLInk)) {
            try {

                // The address comes from a string resource; when no activity can open it, the
                // error is only logged.
                String url = getResources().getString(R.string.privacy_policy_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (ActivityNotFoundException anfe) {

                Log.i("Error", "" + anfe);
            }
        }


        if (v == findViewById(R.id.share_App)) {
            try {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My application name");
                String shareMessage = "\nLet me recommend you this application\n\n";
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.ixvoro.remove.object.from.photo\n\n";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                // A chooser lets the user pick the app that sends the recommendation text.
                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        // Mobile Ads is initialised with the app id from resources before the banner request.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_ad));
        this.adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
        findViewById(R.id.CameraBtn).setOnClickListener(this);
        findViewById(R.id.GalleryBtn).setOnClickListener(this);
        findViewById(R.id.pick_Image).setOnClickListener(this);
        findViewById(R.id.tutoiral_Help).setOnClickListener(this);
        findViewById(R.id.creationPage).setOnClickListener(this);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        this.selectImageDialog = (RelativeLayout) findViewById(R.id.selectImageDialog);
        findViewById(R.id.rate_US).setOnClickListener(this);
        findViewById(R.id.share_App).setOnClickListener(this);
        findViewById(R.id.more_apps).setOnClickListener(this);
        findViewById(R.id.privacyPolicyLInk).setOnClickListener(this);
        this.imagePicker = new ImagePicker();
        // This activity serves as both the picker's listener and its Activity.
        this.imagePicker.attach(this);
        MediaUtils.logMessage("touchretouch", "locale = " + Locale.getDefault().getLanguage());
        // Below API 11 the screen is always portrait. From API 13 on it is portrait only when
        // smallestScreenWidthDp is under 600, so 411 locks it and 720 leaves rotation free. On API
        // 11 and 12 nothing is locked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            MediaUtils.logMessage("touchretouch", "sdk_int < 11");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            MediaUtils.logMessage("touchretouch", "sdk_int >>>> 11");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                MediaUtils.logMessage("touchretouch", "sdk_int >>>> 13");
                if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
                    MediaUtils.logMessage("touchretouch", "smallestScreenWidthDp 600");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        // The interstitial is loaded once here and reloaded after each close in onAdClosed.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_ad));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                InterstitialAd ad;
                AdRequest.Builder adBuilder;
                // Runs the action recorded in pendingAction: 1 shows the source panel, 3 opens the
                // tutorial and 4 opens creations if permissions are held. Each of these then loads
                // a new ad, while any other value returns without reloading.
                if (LandingPageActivity.this.pendingAction != 1) {
                    if (LandingPageActivity.this.pendingAction == 2) {
                        return;
                    }
                    if (LandingPageActivity.this.pendingAction != 3) {
                        if (LandingPageActivity.this.pendingAction == 4) {

                            if (checkPermissions()) {
                                LandingPageActivity.this.startActivity(new Intent(LandingPageActivity.this,
                                        MyCreation.class));
                            }
                            LandingPageActivity.this.interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                        return;
                    }
                    LandingPageActivity.this.startActivity(new Intent(LandingPageActivity.this,
                            HelpTouchesActivity.class));
                    ad = LandingPageActivity.this.interstitialAd;
                    adBuilder = new AdRequest.Builder();
                } else {
                    LandingPageActivity.this.selectImageDialog.setVisibility(View.VISIBLE);
                    ad = LandingPageActivity.this.interstitialAd;
                    adBuilder = new AdRequest.Builder();
                }
                ad.loadAd(adBuilder.build());
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog _alertDialog;
        switch (id) {
            // The only dialog built here is the storage error, whose OK button just dismisses it.
            case 801:
                _alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.text_error)).setMessage(getString(R.string.text_sd_card_error))
                        .setPositiveButton(getString(R.string.text_btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                            }
                        }).create();
                return _alertDialog;

            default:
                return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.first_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        boolean deleted;
        String Directory;
        // Cache folder under external storage at touchretouch/.temp/.cache; only its direct
        // entries are deleted, and each failed delete is logged.
        Directory = Environment.getExternalStorageDirectory().toString() + File.separator + "touchretouch" + File.separator + ".temp" + File.separator + ".cache";
        File cache_dir = new File(Directory);
        if (!cache_dir.exists()) {
            cache_dir = null;
        }
        if (cache_dir != null) {
            File[] files = cache_dir.listFiles();
            // listFiles gives null when the folder can't be read: nothing is deleted then.
            if (files == null) {
                files = new File[0];
            }
            MediaUtils.logMessage("touchretouch", "List of files to delete " + files.length);
            for (int i = 0; i < files.length; i++) {
                MediaUtils.logMessage("touchretouch", "File " + i + " " + files[i].getPath());
                deleted = files[i].delete();
                if (!deleted) {
                    MediaUtils.logMessage("touchretouch", "File wasn't deleted : " + files[i].getPath());
                }

            }

        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Quitting finishes the activity without setting a result.
            case R.id.menu_quit:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(ContentValues.TAG, "Permission callback called-------");
        switch (requestCode) {
            case 1: {

                // Both permissions start as granted, so one missing from the result arrays counts
                // as granted; entries that are present overwrite them.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both permissions
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(ContentValues.TAG, "sms & location services permission granted");
                    } else {
                        Log.d(ContentValues.TAG, "Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        // shouldShowRequestPermissionRationale will return true
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // OK requests the permissions again through checkPermissions; Cancel
                            // does nothing.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkPermissions();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("SMS and Location Services Permission required for this app").setPositiveButton("OK", dialogClickListener)
                                    .setNegativeButton("Cancel", dialogClickListener).create().show();
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
