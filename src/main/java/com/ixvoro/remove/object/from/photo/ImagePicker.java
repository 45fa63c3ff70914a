/*
 * Turns a camera capture or a content Uri into an image file path plus a rotation string, and
 * reports the outcome to the attached PickerListener. attach must run first, since it supplies
 * both the listener and the Activity used for the ContentResolver and for starting the camera.
 * openCamera prepares a fresh temp file and a MediaStore row, then starts the capture under
 * request code 303. The host passes that result to handleActivityResult, which reads the file and
 * Uri that openCamera stored. handlePickedUri works on its own from a given Uri. Reports carry a
 * source code: 702 for camera results, 701 for a readable file path and 703 for a bitmap copied to
 * the share folder.
 */
package com.ixvoro.remove.object.from.photo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Obtains an image from the camera or a content Uri and reports it to a {@link PickerListener}.
 */
public final class ImagePicker {
    /**
     * Set anew by each openCamera call; handleActivityResult first checks whether the camera wrote
     * into it.
     */
    File tempPhotoFile;
    PickerListener listener;
    Activity activity;
    /**
     * MediaStore row inserted before the capture; it is the output target on most devices and the
     * fallback source when the result intent is null.
     */
    private Uri capturedImageUri;

    public final void openCamera() {
        try {
            MediaUtils.logMessage("touchretouch", "OnCameraSelected");
            // The current time in milliseconds gives each capture a distinct name; a leftover file
            // with the same name is deleted, and a failed delete is only logged.
            this.tempPhotoFile = new File(MediaUtils.getShareDir(), "camera_temp_" + System.currentTimeMillis() + ".jpg");
            if (this.tempPhotoFile.exists() && !this.tempPhotoFile.delete()) {
                Log.e("touchretouch", "Can't delete temp photo file!");
            }
            MediaUtils.logMessage("touchretouch", "m_photo init");
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.TITLE, this.tempPhotoFile.getName());
            this.capturedImageUri = this.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            MediaUtils.logMessage("touchretouch", "mCapturedImageURI = " + this.capturedImageUri.toString());
            MediaUtils.logMessage("touchretouch", "m_photo.getAbsolutePath() = " + this.tempPhotoFile.getAbsolutePath());
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // HTC cameras get a file path as output, others the MediaStore Uri
            if (MediaUtils.isHtcDevice()) {
                MediaUtils.logMessage("touchretouch", "Device is htc");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.tempPhotoFile.getAbsolutePath());
            } else {
                MediaUtils.logMessage("touchretouch", "Device is not htc");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.capturedImageUri);
            }
            MediaUtils.logMessage("touchretouch", "Start activity for result");
            // Request code 303 must match the camera case in the host's onActivityResult, which
            // hands the result back to handleActivityResult.
            this.activity.startActivityForResult(cameraIntent, 303);
        } catch (Exception e) {
            // Any exception thrown while preparing the file, the row or the intent ends here, and
            // no capture is started.
            this.listener.onStorageError();
        }
    }

    /**
     * Tries three sources in order: the temp file if the camera wrote it, then the MediaStore row
     * when no intent came back, then the Uri carried by the intent. Every branch that reports an
     * image uses source code 702.
     */
    public final void handleActivityResult(Intent data) {
        if (this.tempPhotoFile.exists()) {
            MediaUtils.logMessage("touchretouch", "m_photo exists... " + this.tempPhotoFile.getAbsolutePath());
            // Orientation comes from the intent's Uri when there is one, otherwise from the row
            // inserted by openCamera.
            this.listener.onImageReady(this.tempPhotoFile.getAbsolutePath(), MediaUtils.queryOrientationFromUri(data == null ? this.capturedImageUri : data.getData(), this.activity), 702);
        } else {
            MediaUtils.logMessage("touchretouch", "m_photo doesn't exist... take data");
            String path;
            if (data == null) {
                MediaUtils.logMessage("touchretouch", "It's a motorola Xoom gues");
                path = MediaUtils.resolveUriPath(this.capturedImageUri, this.activity);
                MediaUtils.logMessage("touchretouch", "path for picture is = " + path);
                String orientation = MediaUtils.queryOrientationFromUri(this.capturedImageUri, this.activity);
                try {
                    String tagOrientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
                    MediaUtils.logMessage("touchretouch", "exif attr = " + tagOrientation);
                    // The EXIF tag refines the MediaStore orientation through
                    // getRotationFromOrientation; if the file can't be read, the rotation becomes
                    // "0" instead of the queried value.
                    orientation = MediaUtils.getRotationFromOrientation(tagOrientation, orientation);
                } catch (IOException e) {
                    orientation = "0";
                }
                this.listener.onImageReady(path, orientation, 702);
            } else {
                MediaUtils.logMessage("touchretouch", "no one variant has been chosed");
                Uri uriFromDevice = data.getData();
                if (uriFromDevice != null) {
                    try {
                        path = MediaUtils.resolveUriPath(uriFromDevice, this.activity);
                        String orientation = MediaUtils.queryOrientationFromUri(uriFromDevice, this.activity);
                        MediaUtils.logMessage("touchretouch", "orient = " + orientation);
                        MediaUtils.logMessage("touchretouch", "realPath = " + path);
                        // The resolved path is checked on disk, so the listener only receives a
                        // path that exists; otherwise, or on any exception while resolving,
                        // onImageUnavailable is called.
                        File realFile =  new File(path);
                        if (realFile.exists()) {
                            this.listener.onImageReady(realFile.getAbsolutePath(), orientation, 702);
                        } else {
                            MediaUtils.logMessage("touchretouch", "file not exist, can't load photo file");
                            this.listener.onImageUnavailable();
                        }
                    } catch (Exception e2) {
                        this.listener.onImageUnavailable();
                    }
                }
            }
        }
    }

    /**
     * Uri.EMPTY is rejected at once. A resolved path that decodes as an image is reported with
     * code 701, and a Uri without a path is copied into the share folder as a JPEG and reported
     * with code 703 and a null orientation.
     */
    public final void handlePickedUri(Uri uri) {
        MediaUtils.logMessage("touchretouch", "Activity.RESULT_OK");
        MediaUtils.logMessage("touchretouch", "uri = " + uri.toString());
        if (uri.equals(Uri.EMPTY)) {
            this.listener.onImageUnavailable();
            return;
        }
        String orientation = MediaUtils.resolveUriOrientation(uri, this.activity);
        MediaUtils.logMessage("touchretouch", "Got the orientation");
        String realPath = MediaUtils.resolveUriPath(uri, this.activity);
        MediaUtils.logMessage("touchretouch", "Got the path!!! = " + realPath);
        if (realPath == null) {
            try {
                Bitmap bmp = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), uri);
                if (bmp == null) {
                    MediaUtils.logMessage("touchretouch", "bmp = null");
                    this.listener.onImageUnavailable();
                    return;
                }
                MediaUtils.logMessage("touchretouch", "bmp w = " + bmp.getWidth() + ", h = " + bmp.getHeight());
                // The file name is fixed, so each copy replaces the previous one.
                String sharePath = MediaUtils.getShareDir() + File.separator + "share_t.jpg";
                FileOutputStream out = new FileOutputStream(sharePath);
                // A failed compress is only logged; the path is still reported.
                boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                if (!saved) {
                    MediaUtils.logMessage("touchretouch", "haven't saved");
                }
                this.listener.onImageReady(sharePath, null, 703);
                return;
            } catch (FileNotFoundException e) {
                MediaUtils.logMessage("touchretouch", "FileNotFoundException");
                e.printStackTrace();
                return;
            } catch (IOException e2) {
                MediaUtils.logMessage("touchretouch", "IOException");
                e2.printStackTrace();
                return;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        // Bounds-only decoding reads the header without allocating pixels; outMimeType stays null
        // when the file isn't a decodable image, and that is how unreadable files are rejected.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        if (options.outMimeType == null) {
            this.listener.onImageUnavailable();
            return;
        }
        this.listener.onImageReady(realPath, orientation, 701);
    }

    /**
     * The listener must itself be an Activity, because the same object becomes the activity; any
     * other listener throws ClassCastException here.
     */
    public final void attach(PickerListener listener) {
        this.listener = listener;
        this.activity = (Activity) listener;
    }
}
