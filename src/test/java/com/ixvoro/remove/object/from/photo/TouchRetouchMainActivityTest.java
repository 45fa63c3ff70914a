/*
 * Each test opens the editor on a picture written to external storage and answers the resolution
 * dialog. It then calls onDrawFrame so the renderer performs the engine work that clicks and
 * touches have queued. The engine's results are read back from static fields of TouchRetouchLib,
 * which is why @Before and @After reset that shared state. tick() waits real time for the refresh
 * timer and then runs the main looper, so UI state such as the undo and redo buttons is checked
 * only after a frame and a tick.
 */
package com.ixvoro.remove.object.from.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.advasoft.touchretouch.TouchRetouchLib;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor as the app starts it. The test plays the GL thread (the renderer's calls, with a GL10
 * proxy that hands out texture ids), the dialogs' and other apps' results, and the refresh timer.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchRetouchMainActivityTest {
    /**
     * Counts the texture ids the proxy has handed out, so a test can tell how many textures one
     * frame created.
     */
    private int textures;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glGenTextures")) {
                    ((int[]) args[1])[(Integer) args[2]] = ++textures;
                }
                return null;
            });
    private ActivityController<TouchRetouchMainActivity> controller;
    private TouchRetouchMainActivity editor;
    private TouchRetouchMainActivity.TouchRenderer renderer;

    /**
     * These statics outlive a single activity, so each test starts as a fresh process would: no
     * resolution chosen and no recorded touches.
     */
    @Before
    public void freshProcess() {
        TouchRetouchMainActivity.m_resolution_chosen = false;
        TouchRetouchLib.touches.clear();
    }

    /**
     * The full-version flag is static and the refresh timer runs on its own thread, so both are
     * reset after each test to keep them out of the next one.
     */
    @After
    public void stop() {
        TouchRetouchLib.setFullVersion(false);
        if (editor != null) {
            editor.stopRefreshTimer();
        }
    }

    /**
     * Writes a solid-colour picture of the given size and format into external storage at quality
     * 90; FakeMediaStore and the gallery test reuse it.
     */
    static File picture(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(format, 90, out);
        }
        return file;
    }

    /**
     * Starts the editor with the same extras the landing page sends for a camera photo: source
     * 702, the path and the orientation string.
     */
    private void open(File file, String orient) {
        Intent intent = new Intent().putExtra("picsource", 702).putExtra("picpath", file.getAbsolutePath())
                .putExtra("picorient", orient);
        controller = Robolectric.buildActivity(TouchRetouchMainActivity.class, intent).setup();
        editor = controller.get();
        // The test creates the renderer and calls onSurfaceCreated itself, playing the GL thread.
        // The 100 ms of looper time that follows lets delayed start-up work run, such as the
        // resolution request read next.
        renderer = new TouchRetouchMainActivity.TouchRenderer(editor);
        renderer.onSurfaceCreated(gl, null);
        shadowOf(editor.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Plays the resolution dialog: returns its items and picks the one at index. */
    private ArrayList<String> chooseResolution(int index) {
        // Runs the real dialog on the editor's request, taps the row and forwards the dialog's own
        // result code back to the editor, so a cancel or a choice reaches it as a user would cause
        // it.
        Intent request = shadowOf(editor).getNextStartedActivity();
        assertEquals(DialogResolutionActivity.class.getName(), request.getComponent().getClassName());
        DialogResolutionActivity dialog = Robolectric.buildActivity(DialogResolutionActivity.class, request).setup().get();
        shadowOf((ListView) dialog.findViewById(R.id.resol_list)).performItemClick(index);
        shadowOf(editor).receiveResult(request, shadowOf(dialog).getResultCode(), null);
        return request.getStringArrayListExtra("resol_items");
    }

    /**
     * Opens a 1600 by 1200 JPEG at the low resolution, draws one frame to load it and ticks so the
     * UI reflects the loaded picture.
     */
    private void loadPhoto() throws Exception {
        open(picture("photo.jpg", 1600, 1200, Bitmap.CompressFormat.JPEG), "0");
        chooseResolution(1);
        renderer.onDrawFrame(gl);
        tick();
    }

    /** Lets the refresh timer post its UI update. */
    private void tick() throws InterruptedException {
        // The refresh timer runs on a real thread, so real time must pass before its UI update
        // sits in the looper, ready to run.
        Thread.sleep(250);
        shadowOf(editor.getMainLooper()).idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private void touch(int action, float x, float y, float pressure) {
        // The arguments are obtain(downTime, eventTime, action, x, y, pressure, size, metaState,
        // xPrecision, yPrecision, deviceId, edgeFlags); only the action, position and pressure
        // vary between calls.
        editor.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, pressure, 1f, 0, 1f, 1f, 0, 0));
    }

    /**
     * A short drag from (100, 100) to (150, 120) followed by a frame, so the engine takes the
     * stroke in.
     */
    private void stroke() {
        touch(MotionEvent.ACTION_DOWN, 100, 100, 1f);
        touch(MotionEvent.ACTION_MOVE, 150, 120, 1f);
        touch(MotionEvent.ACTION_UP, 150, 120, 1f);
        renderer.onDrawFrame(gl);
    }

    /**
     * Reads checked or enabled from the view's drawable state, which works for any view type.
     */
    private boolean hasState(int id, int attr) {
        return Arrays.stream(editor.findViewById(id).getDrawableState()).anyMatch(s -> s == attr);
    }

    private boolean checked(int id) {
        return hasState(id, android.R.attr.state_checked);
    }

    private int visibility(int id) {
        return editor.findViewById(id).getVisibility();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the dialog; its listener runs through the main looper. */
    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(editor.getMainLooper()).idle();
    }

    @Test
    public void jpegIsDecodedByTheEngineAtTheChosenResolution() throws Exception {
        open(picture("photo.jpg", 1600, 1200, Bitmap.CompressFormat.JPEG), "0");
        // The low choice halves each side, so 1600 by 1200 becomes 800 by 600; after one frame the
        // engine picture has that size.
        assertEquals(Arrays.asList("original (1600x1200)", "low (800x600)"), chooseResolution(1));
        renderer.onDrawFrame(gl);
        assertEquals(800, TouchRetouchLib.picture.getWidth());
        assertEquals(600, TouchRetouchLib.picture.getHeight());
        assertTrue(editor.m_image_loaded);
    }

    @Test
    public void otherFormatsAreSentAsTiles() throws Exception {
        // A PNG is loaded as tiles with one texture each: 3 across by 2 down gives the 6 new ids
        // the proxy counts. The low size of 640 by 350 shows that halving rounds 639.5 up, and the
        // original choice keeps 1279 by 700.
        open(picture("photo.png", 1279, 700, Bitmap.CompressFormat.PNG), "0");
        assertEquals(Arrays.asList("original (1279x700)", "low (640x350)"), chooseResolution(0));
        int before = textures;
        renderer.onDrawFrame(gl);
        assertEquals(3, TouchRetouchMainActivity.m_tiles_x);
        assertEquals(2, TouchRetouchMainActivity.m_tiles_y);
        assertEquals(6, textures - before);
        assertEquals(1279, TouchRetouchLib.picture.getWidth());
        assertEquals(700, TouchRetouchLib.picture.getHeight());
    }

    @Test
    public void undecodableFileOrCancelledFirstResolutionClosesTheEditor() throws Exception {
        // A text file cannot be decoded: the editor shows an "Error" toast, cancels and finishes,
        // and destroying it clears its refresh timer.
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        open(text, null);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        controller.destroy();
        assertNull(editor.refreshTimer);

        open(picture("photo.jpg", 1600, 1200, Bitmap.CompressFormat.JPEG), "0");
        // Cancelling the very first resolution request also closes the editor with
        // RESULT_CANCELED.
        Intent request = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void eachToolChecksItselfAndShowsItsPanel() throws Exception {
        loadPhoto();
        // Move starts checked. Lasso is tool 0, brush 1, erase 2 and clone 5; choosing one tool
        // unchecks the others, and Move stays enabled after losing its check.
        assertTrue(checked(R.id.BtnMove));
        click(R.id.BtnLasso);
        assertTrue(checked(R.id.BtnLasso));
        assertFalse(checked(R.id.BtnMove));
        assertTrue(hasState(R.id.BtnMove, android.R.attr.state_enabled));
        assertEquals(0, TouchRetouchLib.editTool);
        // The extra panel appears for brush and erase. Its clear-all button shows only for erase,
        // and clone shows the clone target button instead.
        assertEquals(View.GONE, visibility(R.id.addedPanel));

        click(R.id.BtnBrush);
        assertFalse(checked(R.id.BtnLasso));
        assertEquals(1, TouchRetouchLib.editTool);
        assertEquals(View.VISIBLE, visibility(R.id.addedPanel));
        assertEquals(View.GONE, visibility(R.id.BtnClearAll));

        click(R.id.BtnErase);
        assertTrue(checked(R.id.BtnErase));
        assertEquals(2, TouchRetouchLib.editTool);
        assertEquals(View.VISIBLE, visibility(R.id.BtnClearAll));

        click(R.id.BtnClone);
        assertEquals(5, TouchRetouchLib.editTool);
        assertEquals(View.GONE, visibility(R.id.BtnClearAll));
        assertEquals(View.VISIBLE, visibility(R.id.BtnCloneTarget));
        click(R.id.BtnCloneMode);
        assertEquals(View.VISIBLE, visibility(R.id.cloneModePanel));
        // Picking the third clone mode closes the mode panel and sets cloneMode to 2; picking the
        // second flip mode sets cloneFlip to 1 and unchecks the first.
        click(R.id.BtnCloneMode3);
        assertEquals(View.GONE, visibility(R.id.cloneModePanel));
        click(R.id.BtnCloneFlip);
        assertEquals(View.VISIBLE, visibility(R.id.flipModePanel));
        click(R.id.BtnFlipMode2);
        assertTrue(checked(R.id.BtnFlipMode2));
        assertFalse(checked(R.id.BtnFlipMode1));
        assertEquals(2, TouchRetouchLib.cloneMode);
        assertEquals(1, TouchRetouchLib.cloneFlip);
        // A recreated GL surface must keep both clone settings.
        renderer.onSurfaceCreated(gl, null);
        assertEquals(2, TouchRetouchLib.cloneMode);
        assertEquals(1, TouchRetouchLib.cloneFlip);
    }

    @Test
    public void seekBarSizesTheBrushAndZoomButtonsRedrawTheLabel() throws Exception {
        loadPhoto();
        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seekBar);
        // Progress 40 gives brush size 42, and progress 230 gives 208.
        seekBar.setProgress(40);
        assertEquals(42, TouchRetouchLib.brushSize);
        seekBar.setProgress(230);
        assertEquals(208, TouchRetouchLib.brushSize);

        ImageView label = (ImageView) editor.findViewById(R.id.zoomSizeImageView);
        // Zoom plus gives zoom 2 and shows the zoom label; two minus presses bring it back to 1,
        // and the label is redrawn into a different bitmap.
        click(R.id.BtnZoomPlus);
        assertEquals(2f, TouchRetouchLib.GetZoom(), 0f);
        assertEquals(View.VISIBLE, visibility(R.id.ZoomSizeLayout));
        Bitmap zoomed = ((BitmapDrawable) label.getDrawable()).getBitmap();
        click(R.id.BtnZoomMinus);
        click(R.id.BtnZoomMinus);
        assertEquals(1f, TouchRetouchLib.GetZoom(), 0f);
        assertFalse(zoomed.sameAs(((BitmapDrawable) label.getDrawable()).getBitmap()));
    }

    @Test
    public void touchesReachTheEngineWithMovesThinned() throws Exception {
        loadPhoto();
        // Of the 40 one-pixel moves from x 11 to 50, the engine keeps only those at 24 and 39,
        // gaps of 14 and 15 pixels. The down point 10 comes first, and x 50 appears twice where
        // the stroke ends.
        touch(MotionEvent.ACTION_DOWN, 10, 10, 1f);
        for (int i = 1; i <= 40; i++) {
            touch(MotionEvent.ACTION_MOVE, 10 + i, 10, 1f);
        }
        touch(MotionEvent.ACTION_UP, 50, 10, 1f);
        renderer.onDrawFrame(gl);
        int[] xs = TouchRetouchLib.touches.stream().mapToInt(t -> t[0]).toArray();
        assertTrue(Arrays.toString(xs), Arrays.equals(new int[] {10, 24, 39, 50, 50}, xs));
    }

    @Test
    public void pressureSensitiveBrushIsSizedFromTheTouch() throws Exception {
        // Setting the preference to "2" hides the size slider and sizes the brush from the touch:
        // a pressure of 1 gives 70.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_check_pressure_sensitive_brush", "2").commit();
        loadPhoto();
        assertEquals(View.GONE, visibility(R.id.seekBar));
        touch(MotionEvent.ACTION_DOWN, 10, 10, 1f);
        assertEquals(70, TouchRetouchLib.brushSize);
    }

    @Test
    public void goRemovesTheSelectionOnlyInTheFullVersion() throws Exception {
        loadPhoto();
        // Go with nothing selected queues no action.
        click(R.id.BtnGo);
        assertNull(editor.pollAction());

        // Without the full version, removing a lasso selection ends in a "Not the full version"
        // dialog and leaves nothing to save.
        click(R.id.BtnLasso);
        stroke();
        click(R.id.BtnGo);
        renderer.onDrawFrame(gl);
        tick();
        assertEquals("Not the full version", shadowOf(latestDialog()).getTitle());
        assertFalse(TouchRetouchLib.NeedToSave());

        // With the full version, the selection is removed, undo becomes available and the tool
        // goes back to Move.
        TouchRetouchLib.setFullVersion(true);
        click(R.id.BtnLasso);
        stroke();
        click(R.id.BtnGo);
        renderer.onDrawFrame(gl);
        tick();
        assertFalse(TouchRetouchLib.CheckSmthWasSelected());
        assertTrue(editor.findViewById(R.id.BtnUndo).isEnabled());
        assertTrue(checked(R.id.BtnMove));
    }

    @Test
    public void undoRedoFollowTheHistoryAndClearAllDropsTheSelection() throws Exception {
        loadPhoto();
        // Undo starts disabled. A clone stroke enables it after a tick, one undo swaps the two
        // buttons' states, and one redo swaps them back.
        assertFalse(editor.findViewById(R.id.BtnUndo).isEnabled());
        click(R.id.BtnClone);
        stroke();
        tick();
        assertTrue(editor.findViewById(R.id.BtnUndo).isEnabled());
        assertFalse(editor.findViewById(R.id.BtnRedo).isEnabled());

        click(R.id.BtnUndo);
        renderer.onDrawFrame(gl);
        tick();
        assertFalse(editor.findViewById(R.id.BtnUndo).isEnabled());
        assertTrue(editor.findViewById(R.id.BtnRedo).isEnabled());
        click(R.id.BtnRedo);
        renderer.onDrawFrame(gl);
        tick();
        assertTrue(editor.findViewById(R.id.BtnUndo).isEnabled());
        assertFalse(editor.findViewById(R.id.BtnRedo).isEnabled());

        // A brush stroke marks a selection; clear all, shown with the eraser, drops it once a
        // frame has run.
        click(R.id.BtnBrush);
        stroke();
        assertTrue(TouchRetouchLib.CheckSmthWasSelected());
        click(R.id.BtnErase);
        click(R.id.BtnClearAll);
        renderer.onDrawFrame(gl);
        assertFalse(TouchRetouchLib.CheckSmthWasSelected());
    }

    /** Plays the save/send dialog: returns its caption and picks the row at index. */
    private String chooseSave(int index) {
        // The dialog's result code is forwarded unchanged, as in chooseResolution, and the title
        // is read after the tap.
        click(R.id.BtnSave);
        Intent request = shadowOf(editor).getNextStartedActivity();
        DialogSaveSendActivity dialog = Robolectric.buildActivity(DialogSaveSendActivity.class, request).setup().get();
        shadowOf((ListView) dialog.findViewById(R.id.save_list)).performItemClick(index);
        shadowOf(editor).receiveResult(request, shadowOf(dialog).getResultCode(), null);
        return ((TextView) dialog.findViewById(R.id.save_title)).getText().toString();
    }

    @Test
    public void saveWritesTheTurnedPictureAndWarnsBeforeOverwriting() throws Exception {
        // Orientation "90" swaps the sides: the 1600 by 1200 file is offered at low as 600 by 800,
        // and the saved file has those sides.
        open(picture("turned.jpg", 1600, 1200, Bitmap.CompressFormat.JPEG), "90");
        assertEquals("low (600x800)", chooseResolution(1).get(1));
        renderer.onDrawFrame(gl);
        tick();

        assertEquals("Save picture (600x800)", chooseSave(0));
        AlertDialog nameDialog = latestDialog();
        // The name field is filled with the source file's name without its extension.
        assertEquals("turned", ((EditText) nameDialog.findViewById(R.id.username_edit)).getText().toString());
        press(nameDialog, DialogInterface.BUTTON_POSITIVE);
        renderer.onDrawFrame(gl);
        tick();
        File saved = new File(Environment.getExternalStorageDirectory(), "touchretouch/turned.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), size);
        assertEquals(600, size.outWidth);
        assertEquals(800, size.outHeight);
        assertEquals("The picture was saved", ShadowToast.getTextOfLatestToast());

        // Shrinks the saved file to one byte. Saving again under the same name raises a "Warning"
        // and leaves the file untouched until the positive button confirms; after that, a frame
        // writes the full picture back.
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(1);
        }
        chooseSave(0);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog warning = latestDialog();
        assertEquals("Warning", shadowOf(warning).getTitle());
        assertEquals(1, saved.length());
        press(warning, DialogInterface.BUTTON_POSITIVE);
        renderer.onDrawFrame(gl);
        BitmapFactory.decodeFile(saved.getAbsolutePath(), size);
        assertEquals(600, size.outWidth);
    }

    @Test
    public void shareWritesShareJpegAndOpensAChooser() throws Exception {
        loadPhoto();
        // Row 1 shares: after a frame, the editor writes share_t.jpg in the share folder and
        // offers it through a chooser as EXTRA_STREAM.
        chooseSave(1);
        renderer.onDrawFrame(gl);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(MediaUtils.getShareDir(), "share_t.jpg"), new File(stream.getPath()));
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void openAsksAboutUnsavedChangesThenTakesACameraOrGalleryPicture() throws Exception {
        FakeMediaStore.register();
        loadPhoto();
        click(R.id.BtnClone);
        stroke();

        // With an unsaved stroke, opening a picture asks first. The negative answer goes on to a
        // source list where row 1 is the camera and row 0 the gallery.
        click(R.id.BtnOpenPicture);
        assertEquals("Unsaved changes", shadowOf(latestDialog()).getTitle());
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        shadowOf(latestDialog()).clickOnItem(1);
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The fake camera's 1600 by 1200 photo carries EXIF orientation 6, so the original is
        // offered as 1200 by 1600.
        FakeMediaStore.takePhoto(1600, 1200);
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(FakeMediaStore.photo.getAbsolutePath(), TouchRetouchMainActivity.imagePath);
        assertEquals("original (1200x1600)", chooseResolution(0).get(0));

        click(R.id.BtnOpenPicture);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        shadowOf(latestDialog()).clickOnItem(0);
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = picture("picked.png", 700, 500, Bitmap.CompressFormat.PNG);
        // A picked file URI is copied to share_t.jpg, and the editor loads that copy rather than
        // the picked file.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File copy = new File(MediaUtils.getShareDir(), "share_t.jpg");
        assertEquals(copy.getAbsolutePath(), TouchRetouchMainActivity.imagePath);
        assertTrue(copy.length() > 0);
        chooseResolution(0);
    }

    @Test
    public void backAndQuitAskAboutUnsavedChangesAndWaitForProcessing() throws Exception {
        open(picture("photo.jpg", 1600, 1200, Bitmap.CompressFormat.JPEG), "0");
        // Before a resolution is chosen, back only shows a wait toast.
        editor.onBackPressed();
        assertEquals("Processing the image, please wait", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        chooseResolution(1);
        renderer.onDrawFrame(gl);
        click(R.id.BtnClone);
        stroke();
        // After an unsaved stroke, back asks first; the negative answer closes the editor with
        // RESULT_CANCELED.
        editor.onBackPressed();
        assertEquals("Unsaved changes", shadowOf(latestDialog()).getTitle());
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        loadPhoto();
        click(R.id.BtnClone);
        stroke();
        // Quit from the menu ends with result code 1 instead, the code that the landing page
        // passes on before closing itself.
        shadowOf(editor).clickMenuItem(R.id.menu_quit);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }
}
