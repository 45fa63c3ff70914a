package com.ixvoro.remove.object.from.photo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * Plays the device's MediaStore for the "media" authority: an inserted row gets a file under
 * external storage (where a camera writes the photo), and a query of that row answers its _data and
 * orientation columns (other queries find nothing); with no photo file set, storage is gone and the
 * insert is refused; the orientation is unknown (null), as for a fresh photo.
 */
public class FakeMediaStore extends ContentProvider {
    static final Uri ROW = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
    static File photo;

    static void register() {
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Plays the camera: writes the photo, with the EXIF orientation 6 (a quarter turn) a camera gives it. */
    static void takePhoto(int width, int height) throws Exception {
        TouchRetouchMainActivityTest.picture("DCIM/photo.jpg", width, height, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return photo == null ? null : ROW;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!ROW.equals(uri)) {
            return cursor;
        }
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? photo.getAbsolutePath() : null;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
