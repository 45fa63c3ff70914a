/*
 * Static helpers that build app folders under external storage, read raw resources and map image
 * URIs to MediaStore file paths and orientation values. resolveUriPath and resolveUriOrientation
 * branch on the URI scheme and hand off to private queries that either match the _data column by
 * path suffix or query a content URI directly. Each query uses managedQuery before Honeycomb and a
 * synchronous CursorLoader on later releases, and reads only the first row. Lookup failures are
 * absorbed: path lookups give null and orientation lookups give "0". getRotationFromOrientation
 * then turns an orientation string into a rotation in degrees.
 */
package com.ixvoro.remove.object.from.photo;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public final class MediaUtils {
    static FileWriter logWriter;

    /**
     * Builds <external root>/touchretouch/.temp/.cache and creates any missing parent folders; the
     * File is returned whether or not creation succeeded.
     */
    public static File getCacheDir() {
        File root = Environment.getExternalStorageDirectory();
        StringBuilder builder = new StringBuilder();
        builder.append(root.toString()).append(File.separator).append("touchretouch").append(File.separator);
        builder.append(".temp").append(File.separator).append(".cache");
        File cacheDir = new File(builder.toString());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Reads the resource line by line and appends "\n" after each line, so "\r\n" endings become
     * "\n" and non-empty text always ends in a newline. On an IOException the text read so far is
     * returned.
     */
    public static String readRawResource(int resID, Context context) {
        String LINE_SEP = "\n";
        InputStreamReader isr = new InputStreamReader(
                context.getResources().openRawResource(resID));
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append(LINE_SEP);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns the MediaStore orientation value. A URI containing "androzip" and any
     * scheme other than file or content both give null. File URIs are matched by path suffix, and
     * content URIs are queried directly.
     */
    public static String resolveUriOrientation(Uri uri, Activity activity) {
        // This check runs before the scheme is looked at, so such URIs never reach a MediaStore
        // query.
        if (uri.toString().contains("androzip"))
            return null;
        try {
            // Both helpers catch their own exceptions and return "0" on failure, so a failed
            // lookup gives "0" here rather than null.
            if (uri.getScheme().equalsIgnoreCase("file")) {
                return queryImageOrientation(uri.getPath(), activity);
            } else if (uri.getScheme().equalsIgnoreCase("content")) {
                return queryOrientationFromUri(uri, activity);
            }
        } catch (IllegalArgumentException e) {
        }
        return null;
    }

    /**
     * Cuts at the last dot anywhere in the string, so "/a/photo.jpg" gives "/a/photo", and a dot
     * in a folder name counts when the file has none: "/a.b/c" gives "/a".
     */
    public static String stripExtension(String path) {
        if (path == null) {
            return null;
        }
        int ext = path.lastIndexOf(".");
        if (ext != -1) {
            return path.substring(0, ext);
        }
        return path;
    }

    /**
     * Finds the full _data path of an external image whose stored path ends with the given one:
     * the argument "%/DCIM/a.jpg" matches "/storage/emulated/0/DCIM/a.jpg". Only the first
     * matching row is read. With no match, getString on the cursor left before the first row
     * throws, and the catch turns that into null.
     */
    private static String queryImagePath(String path, Activity activity) {
        String result = null;

        String[] projection = {MediaStore.Images.Media.DATA};
        String[] selectionArgs = {"%" + path};
        Cursor cursor = null;
        try {
            // CursorLoader is not available before Honeycomb, so older releases use managedQuery.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        "_data LIKE ?", selectionArgs, null);
                int col_orient_index = cursor.getColumnIndexOrThrow("_data");
                Log.w("touchretouch", "col_orient_index = " + col_orient_index);

                cursor.moveToFirst();
                result = cursor.getString(col_orient_index);

                cursor.close();
            } else {
                CursorLoader loader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, "_data LIKE ?", selectionArgs, null);

                // loadInBackground runs the query on the calling thread and returns its cursor
                // directly, without starting the loader framework.
                cursor = loader.loadInBackground();

                cursor.moveToFirst();
                result = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            }
        } catch (Exception e) {
            Log.w("touchretouch", "Catched exception");
            result = null;
        }
        return result;
    }

    public static void logMessage(String tag, String s) {
        Log.w(tag, s);
    }

    /**
     * Same folder layout as getCacheDir but ending in .share, and it returns the path string
     * instead of a File.
     */
    public static String getShareDir() {
        String shareDir = Environment.getExternalStorageDirectory().toString() + File.separator +
                "touchretouch" + File.separator + ".temp" + File.separator + ".share";
        File dir = new File(shareDir);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return shareDir;
    }

    public static String resolveUriPath(Uri uri, Activity activity) {
        try {
            if (uri.getScheme().equalsIgnoreCase("file")) {
                String path = queryImagePath(uri.getPath(), activity);
                if (path == null && uri.toString().contains("/sdcard")) {
                    String str = uri.toString();
                    String rawPath = str.substring(str.indexOf("/sdcard"));
                    return rawPath;
                }
                return path;
            } else if (uri.getScheme().equalsIgnoreCase("content")) {
                String result = null;
                // MediaStore image URIs are queried directly for their _data column. Other content
                // URIs that contain "/sdcard" go through the suffix lookup with the raw path as
                // fallback, and any remaining content URI gives null.
                if (uri.toString().contains("content://media/external/images/media/")) {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        cursor = activity.managedQuery(uri, projection, null, null, null);
                        int col_data_index = cursor.getColumnIndexOrThrow("_data");

                        cursor.moveToFirst();
                        result = cursor.getString(col_data_index);
                        cursor.close();
                    } else {
                        CursorLoader loader = new CursorLoader(activity, uri, projection, null, null, null);
                        cursor = loader.loadInBackground();
                        cursor.moveToFirst();
                        result = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        cursor.close();
                    }
                    Log.w("touchretouch", "path = " + result);
                } else if (uri.toString().contains("/sdcard")) {
                    String str = uri.toString();
                    String rawPath = str.substring(str.indexOf("/sdcard"));
                    Log.w("touchretouch", "looking for a path = " + rawPath);

                    result = queryImagePath(rawPath, activity);

                    if (result == null) {
                        return rawPath;
                    }
                }
                return result;
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like queryImagePath but reads the orientation column; a missing row or a failed query
     * gives "0" instead of null.
     */
    private static String queryImageOrientation(String path, Activity activity) {
        String result = null;
        try {

            String[] projection = {MediaStore.Images.Media.ORIENTATION};
            String[] selectionArgs = {"%" + path};
            Cursor cursor = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        "_data LIKE ?", selectionArgs, null);
                int col_orient_index = cursor.getColumnIndexOrThrow("orientation");
                Log.w("touchretouch", "col_orient_index = " + col_orient_index);

                cursor.moveToFirst();
                result = cursor.getString(col_orient_index);
                cursor.close();
            } else {
                //Build query below from ContentProvider
                CursorLoader loader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, "_data LIKE ?", selectionArgs, null);

                cursor = loader.loadInBackground();
                cursor.moveToFirst();
                result = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                cursor.close();
            }
        } catch (Exception e) {
            Log.w("touchretouch", "Can't take image orientation");
            result = "0";
        }
        return result;
    }

    /**
     * Maps orientation "6" to "90", "3" to "180" and "8" to "270", but only when
     * interfaceOrientation is null; any other value, or a non-null interfaceOrientation, gives
     * null.
     */
    public static String getRotationFromOrientation(String orientation, String interfaceOrientation) {
        if (orientation.equals("6") && interfaceOrientation == null) {
            return "90";
        }
        if (orientation.equals("3") && interfaceOrientation == null) {
            return "180";
        }
        if (orientation.equals("8") && interfaceOrientation == null) {
            return "270";
        }
        return null;
    }

    /**
     * Creates <external root>/touchretouch if needed; the cache and share folders sit under its
     * .temp subfolder.
     */
    public static String getAppDir() {
        String dir = Environment.getExternalStorageDirectory().toString() + File.separator + "touchretouch";
        File appDir = new File(dir);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        return dir;
    }

    /**
     * Queries the orientation column of the first row for the given content URI. The default and
     * failure value is "0", while a stored null comes back as null.
     */
    public static String queryOrientationFromUri(Uri uri, Activity activity) {
        String column = MediaStore.Images.Media.ORIENTATION;
        String result = "0";

        try {
            String[] projection = {column};
            Cursor cursor = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                cursor = activity.managedQuery(uri, projection, null, null, null);
                int col_data_index = cursor.getColumnIndexOrThrow(column);
                cursor.moveToFirst();
                result = cursor.getString(col_data_index);
                cursor.close();
            } else {
                //Build query below from ContentProvider
                CursorLoader loader = new CursorLoader(activity, uri, projection, null, null, null);

                cursor = loader.loadInBackground();
                cursor.moveToFirst();
                result = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                cursor.close();
            }
        } catch (Exception e) {

            result = "0";
        }

        return result;
    }

    /**
     * This is a case-sensitive substring test on Build.BRAND, so a brand value in a different
     * letter case does not match.
     */
    public static boolean isHtcDevice() {
        if (Build.BRAND.contains("htc")) {
            return true;
        }

        return false;
    }
}
