/*
 * Checks the landing page's buttons by clicking them and reading what the shadow activity records:
 * started intents, permission requests, results and the finishing flag. Permissions are granted
 * through the shadow application, and camera and gallery results are handed back with
 * receiveResult. FakeMediaStore plays the media provider whenever a camera photo is needed. Each
 * test starts from a fresh page built in open(), and some tests call open() again to start over.
 */
package com.ixvoro.remove.object.from.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.ixvoro.remove.object.from.photo.gallery.MyCreation;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The landing page as the splash opens it; the test plays the user, the permissions and the other apps. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {
    /**
     * The camera and storage permissions in the order the page requests them; assertArrayEquals
     * also checks that order.
     */
    private static final String[] BOTH = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LandingPageActivity> controller;
    private LandingPageActivity landing;

    /**
     * buildActivity(...).setup() runs create, start and resume, so the page is showing and its
     * clicks work.
     */
    @Before
    public void open() {
        controller = Robolectric.buildActivity(LandingPageActivity.class).setup();
        landing = controller.get();
    }

    private void click(int id) {
        landing.findViewById(id).performClick();
    }

    /**
     * Each call takes the next recorded start off the shadow's queue and returns null once none is
     * left, so the calls must match the starts one by one.
     */
    private Intent nextStarted() {
        return shadowOf(landing).getNextStartedActivity();
    }

    private boolean enabled(int id) {
        return landing.findViewById(id).isEnabled();
    }

    @Test
    public void pickImageShowsTheSourceChooserAndCancelHidesIt() {
        assertEquals(View.GONE, landing.findViewById(R.id.selectImageDialog).getVisibility());
        click(R.id.pick_Image);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.selectImageDialog).getVisibility());
        click(R.id.cancelBtn);
        assertEquals(View.GONE, landing.findViewById(R.id.selectImageDialog).getVisibility());
    }

    @Test
    public void cameraAsksForPermissionsAndExplainsADenial() {
        // Without permissions, the camera button asks for both under request code 1. Robolectric
        // records the request as a started ACTION_REQUEST_PERMISSIONS intent, and the empty queue
        // after it shows that the camera was not opened.
        click(R.id.CameraBtn);
        ShadowActivity.PermissionsRequest request = shadowOf(landing).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(BOTH, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A denial with no rationale to show only points the user to the settings with a toast.
        landing.onRequestPermissionsResult(1, BOTH, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        // Once the system says a rationale should be shown for the camera, a denial opens an
        // explaining dialog whose positive button asks for both permissions again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        landing.onRequestPermissionsResult(1, BOTH, denied);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the looper's queued work so that anything the button posted has happened before the
        // request is read.
        shadowOf(landing.getMainLooper()).idle();
        assertEquals(2, shadowOf(landing).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void cameraPhotoOpensTheEditorWithItsPathAndOrientation() throws Exception {
        // Sets up the photo file and the fake provider; with permissions granted, the button opens
        // the camera at once.
        FakeMediaStore.register();
        shadowOf(app).grantPermissions(BOTH);
        click(R.id.CameraBtn);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output target is the row that the fake store's insert returned.
        assertEquals(FakeMediaStore.ROW, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // While the camera is out, the page shows its progress layout and disables both picture
        // buttons.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.ProgressLayout).getVisibility());
        assertFalse(enabled(R.id.CameraBtn));
        assertFalse(enabled(R.id.GalleryBtn));

        // The fake camera writes a 64 by 48 JPEG tagged with EXIF orientation 6.
        FakeMediaStore.takePhoto(64, 48);
        // The camera returns no data intent, so the page must find the photo from the row it
        // created; the fake store answers the _data column with the file path.
        shadowOf(landing).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = nextStarted();
        assertEquals(TouchRetouchMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(702, editor.getIntExtra("picsource", 0));
        assertEquals(FakeMediaStore.photo.getAbsolutePath(), editor.getStringExtra("picpath"));
        // The fake store gives no orientation value, so "90" comes from the EXIF tag 6 written
        // into the file, which is a quarter turn clockwise.
        assertEquals("90", editor.getStringExtra("picorient"));

        // A cancelled camera result turns both buttons back on.
        click(R.id.CameraBtn);
        shadowOf(landing).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertTrue(enabled(R.id.CameraBtn));
        assertTrue(enabled(R.id.GalleryBtn));

        // An HTC camera writes the photo to the given file and may return no result intent.
        ShadowBuild.setBrand("htc");
        // For this brand the output extra is a plain file path string instead of a content row;
        // the test creates that file, and the editor receives the same path.
        click(R.id.CameraBtn);
        camera = nextStarted();
        String file = camera.getStringExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(file).createNewFile());
        shadowOf(landing).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(file, nextStarted().getStringExtra("picpath"));
    }

    @Test
    public void cameraWithoutStorageShowsTheStorageError() {
        // With no photo file the fake insert returns null, so no camera is started, an "Error"
        // dialog appears and the button is enabled again.
        FakeMediaStore.register();
        FakeMediaStore.photo = null;
        shadowOf(app).grantPermissions(BOTH);
        click(R.id.CameraBtn);
        assertNull(nextStarted());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(enabled(R.id.CameraBtn));
    }

    @Test
    public void galleryPictureOpensTheEditorWithItsUri() {
        shadowOf(app).grantPermissions(BOTH);
        click(R.id.GalleryBtn);
        Intent chooser = nextStarted();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(landing).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(enabled(R.id.GalleryBtn));

        click(R.id.GalleryBtn);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked content URI goes to the editor as its data, and the gallery button stays off
        // while the editor is open.
        shadowOf(landing).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = nextStarted();
        assertEquals(TouchRetouchMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getData());
        assertFalse(enabled(R.id.GalleryBtn));
    }

    @Test
    public void helpAndCreationsOpenTheirScreens() {
        // Help opens straight away. The creations screen first asks for the same permissions under
        // the same request code 1, and opens only after they are granted.
        click(R.id.tutoiral_Help);
        assertEquals(HelpTouchesActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.creationPage);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());
        assertEquals(1, shadowOf(landing).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(BOTH);
        click(R.id.creationPage);
        assertEquals(MyCreation.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rateShareAndPrivacyOpenOtherApps() {
        // With activity checking on, a start whose intent nothing resolves fails. Only the browser
        // is registered, and only for the web store link, so the rate button ends up opening that
        // link.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://play.google.com/store/apps/details?id=com.example.remove.object.from.photo"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.rate_US);
        assertEquals(web.getData(), nextStarted().getData());

        // With checking off, the first start goes through, and it is a market: link.
        shadowOf(app).checkActivities(false);
        click(R.id.rate_US);
        assertEquals("market", nextStarted().getData().getScheme());
        click(R.id.share_App);
        // Sharing wraps a text intent in a chooser; the text carries the store link for this app's
        // package id.
        Intent share = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ixvoro.remove.object.from.photo"));
        click(R.id.privacyPolicyLInk);
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy button views the link kept in the string resources.
        assertEquals(landing.getString(R.string.privacy_policy_link), privacy.getDataString());
    }

    @Test
    public void quitBackAndTheEditorsQuitCloseTheLandingPage() {
        // The menu's quit item finishes the page.
        shadowOf(landing).clickMenuItem(R.id.menu_quit);
        assertTrue(landing.isFinishing());

        open();
        // onImageReady, given a path, orientation "0" and source 702, opens the editor; while the
        // editor is open, back leaves the page running.
        landing.onImageReady("/x.jpg", "0", 702);
        landing.onBackPressed();
        assertFalse(landing.isFinishing());
        // When the editor returns result code 1, the page passes the same code on as its own
        // result and finishes.
        shadowOf(landing).receiveResult(nextStarted(), 1, null);
        assertEquals(1, shadowOf(landing).getResultCode());
        assertTrue(landing.isFinishing());

        open();
        // With no editor open, back finishes the page with result 0, which is RESULT_CANCELED.
        landing.onBackPressed();
        assertEquals(0, shadowOf(landing).getResultCode());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void destroyEmptiesTheCacheFolder() throws Exception {
        // A file placed in the cache folder is removed when the page is destroyed, but the folder
        // itself, under touchretouch/.temp/.cache, is still there afterwards.
        File cached = new File(MediaUtils.getCacheDir(), "undo0");
        assertTrue(cached.createNewFile());
        controller.destroy();
        assertFalse(cached.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "touchretouch/.temp/.cache").exists());
    }
}
