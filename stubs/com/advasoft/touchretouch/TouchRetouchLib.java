// Stand-in for the native editing engine and GL renderer (not rebuilt here): a Java class with the
// static calls that the editor makes. It keeps the picture (decoded from the file, or a plain one
// of the tiled size), one selection, the edit history, the zoom and the unsaved mark; it draws
// nothing and removes nothing from the pixels. Removal needs the full version, which nothing here
// grants: only a test's own setFullVersion call sets it.
package com.advasoft.touchretouch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TouchRetouchLib {
    public static final int TOOL_LASSO = 0;
    public static final int TOOL_BRUSH = 1;
    public static final int TOOL_ERASER = 2;
    public static final int TOOL_CLONE = 5;

    /** The picture being edited; null before the first one comes. */
    public static Bitmap picture;
    /** What the editor last set, kept for reading back. */
    public static int editTool = 3;
    public static int brushSize;
    public static int cloneMode;
    public static int cloneFlip;
    /** The nativeTouch calls received, each as {x, y, action, pointerId}. */
    public static final java.util.List<int[]> touches = new java.util.ArrayList<int[]>();

    private static boolean fullVersion;
    private static boolean selected;
    private static boolean stroke;
    private static boolean needToSave;
    private static int undoCount;
    private static int redoCount;
    private static float zoom = 1f;

    private TouchRetouchLib() {
    }

    /** For tests only: the app never calls it, so the app runs as the free version. */
    public static void setFullVersion(boolean full) {
        fullVersion = full;
    }

    public static int init(int screenWidth, int screenHeight, int orientation, int sdk) {
        return 0;
    }

    public static String GetApkId() {
        return "stand-in-engine";
    }

    /** Decodes the JPEG at path at 1/scale of its size and turns it by quarterTurns x 90 degrees. */
    public static void splitImage3(String path, int scale, int quarterTurns) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = scale;
        Bitmap bmp = BitmapFactory.decodeFile(path, opt);
        if (bmp != null && quarterTurns % 4 != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(90 * quarterTurns);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), turn, true);
        }
        newPicture(bmp);
    }

    /** Takes a tiled picture; its pixels went into GL textures, so a plain one of that size stands for it. */
    public static void splitImage2(int[] textures, int width, int height, int tilesX, int tilesY, int tileSize) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        newPicture(bmp);
    }

    private static void newPicture(Bitmap bmp) {
        picture = bmp;
        selected = false;
        stroke = false;
        needToSave = false;
        undoCount = 0;
        redoCount = 0;
        zoom = 1f;
    }

    public static void SetEditTool(int tool, int size) {
        editTool = tool;
        brushSize = size;
    }

    public static void SetBrushSize(int size) {
        brushSize = size;
    }

    public static void SetCloneStampType(int mode, int flip) {
        cloneMode = mode;
        cloneFlip = flip;
    }

    /** A stroke runs from ACTION_DOWN to ACTION_UP; its end applies the current tool. */
    public static void nativeTouch(int x, int y, int action, int pointerId) {
        touches.add(new int[] {x, y, action, pointerId});
        if (action == MotionEvent.ACTION_DOWN) {
            stroke = true;
        } else if (action == MotionEvent.ACTION_UP && stroke) {
            stroke = false;
            if (editTool == TOOL_LASSO || editTool == TOOL_BRUSH) {
                selected = true;
            } else if (editTool == TOOL_ERASER) {
                selected = false;
            } else if (editTool == TOOL_CLONE) {
                edit();
            }
        }
    }

    public static boolean CheckSmthWasSelected() {
        return selected;
    }

    public static void OnClearAllSelected() {
        selected = false;
    }

    /** Removes the selection: false, with nothing changed, unless this is the full version. */
    public static boolean OnGoSelected() {
        if (!fullVersion) {
            return false;
        }
        selected = false;
        edit();
        return true;
    }

    private static void edit() {
        undoCount++;
        redoCount = 0;
        needToSave = true;
    }

    public static void OnUndoSelected() {
        if (undoCount > 0) {
            undoCount--;
            redoCount++;
            needToSave = true;
        }
    }

    public static void OnRedoSelected() {
        if (redoCount > 0) {
            redoCount--;
            undoCount++;
            needToSave = true;
        }
    }

    public static int getUndoState() {
        return undoCount > 0 ? 1 : 0;
    }

    public static int getRedoState() {
        return redoCount > 0 ? 1 : 0;
    }

    public static boolean NeedToSave() {
        return needToSave;
    }

    public static void ImageSaved() {
        needToSave = false;
    }

    /** Writes the picture, scaled to width x height, as a JPEG file at path. */
    public static void SaveImage(String path, int width, int height) {
        Bitmap out = Bitmap.createScaledBitmap(picture, width, height, true);
        try (OutputStream stream = new FileOutputStream(path)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + path, e);
        }
    }

    /** Doubles or halves the zoom, within 1 to 8. */
    public static void ZoomPicture(boolean zoomIn) {
        zoom = Math.max(1f, Math.min(8f, zoomIn ? zoom * 2 : zoom / 2));
    }

    public static float GetZoom() {
        return zoom;
    }

    public static int getPanelsVisible() {
        return 1;
    }

    // What the renderer is told of the screen, shaders, textures and hints: nothing to keep here.
    public static void surfaceChanged(int orientation) {
    }

    public static void SetScreenSize(int width, int height) {
    }

    public static void SetMargins(int top, int bottom) {
    }

    public static void initResources(int orientation) {
    }

    public static void loadResourcesDoubleTexFrag(String source) {
    }

    public static void loadResourcesDoubleTexVert(String source) {
    }

    public static void loadResourcesNoTexFrag(String source) {
    }

    public static void loadResourcesNoTexVert(String source) {
    }

    public static void loadResourcesSingleTexFrag(String source) {
    }

    public static void loadResourcesSingleTexVert(String source) {
    }

    public static void setCloneTextures(int[] masks, int cloneSource) {
    }

    public static void SetRetouchAnimation(boolean show) {
    }

    public static void SetFingerMoveHintMode(int mode) {
    }

    public static void setUndoPath(String path) {
    }

    public static void step(float seconds) {
    }

    public static void destroyResources() {
    }
}
