/*
 * Runs a photo editor screen. The user marks areas of a picture with lasso, brush, eraser or
 * clone-stamp tools, and TouchRetouchLib processes, draws, saves and shares the result on a
 * GLSurfaceView. Work is split across two threads that share state. The UI thread turns clicks,
 * touches and dialog choices into entries on synchronized queues (touch events, bitmaps, file
 * paths, edit actions). The GL render thread drains those queues in a fixed order on every frame
 * and calls into the native library. Results come back through two more queues, which a 200 ms
 * timer-driven Runnable drains on the UI thread. A picture arrives through processImage. After a
 * resolution is picked, it becomes either a decoded bitmap that the renderer uploads as 512-pixel
 * tiles, or a path and scale factor that the native side decodes itself. m_is_processed blocks
 * input from showProgress until the renderer finishes the queued work.
 */
package com.ixvoro.remove.object.from.photo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.advasoft.touchretouch.TouchRetouchLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.renrolin.modifiers.ModifierFactory;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity is its own listener for its buttons, for touches on the GL surface, for the
 * brush-size seek bar and for the image picker's callbacks, so every UI event arrives in one of
 * the handlers below.
 */
public class TouchRetouchMainActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
    SeekBar.OnSeekBarChangeListener, PickerListener {

  /**
   * Request codes, panel tags and dialog ids live in separate namespaces, so a shared value such
   * as 301 for GALLERY_REQUEST_CODE and PANEL_CLONE_MODES cannot clash. Only onActivityResult
   * reads request codes, and only getPanelView reads panel tags.
   */
  private static final int GALLERY_REQUEST_CODE = 301;
  private static final int CAMERA_REQUEST_CODE = 303;
  /**
   * Panel tags are translated to layout ids by getPanelView. Any other value yields no view, and
   * showPanel and hidePanel then do nothing.
   */
  private static final int PANEL_FLIP_MODES = 300;
  private static final int PANEL_CLONE_MODES = 301;
  private static final int PANEL_ADDED = 302;
  /**
   * Dialog ids passed to showDialog and built in onCreateDialog.
   */
  private static final int DIALOG_SELECT_OPEN_SOURCE = 502;
  private static final int DIALOG_SELECT_RESOLUTION = 501;
  private static final int DIALOG_SELECT_SAVE = 506;
  private static final int DIALOG_ENTER_FILE_NAME = 503;
  private static final int DIALOG_ERROR_CANT_SAVE = 504;
  private static final int DIALOG_FILE_ALREADY_EXISTS = 505;
  private static final int DIALOG_UNSAVED_CHANGES_OPEN = 602;
  private static final int DIALOG_UNSAVED_CHANGES_QUIT = 603;
  /**
   * Sent to the calling activity when the user quits from the menu. Leaving with back or finishing
   * after an error sends RESULT_CANCELED instead.
   */
  private static final int RESULT_QUIT = 1;
  private static final int REQUEST_RESOLUTION_ACTIVITY = 601;
  private static final int REQUEST_SAVE_ACTIVITY = 604;
  private static final int DIALOG_BUY_FULL_VERSION = 605;
  private static final int DIALOG_SEND_EMAIL = 606;
  /**
   * Extra keys under which the lists of option labels are handed to the save and resolution picker
   * activities.
   */
  private static final String KEY_SAVE_ITEMS = "save_items";
  private static final String KEY_RESOL_ITEMS = "resol_items";

  /**
   * Edit action codes. The UI thread wraps them in EditAction and queues them, and the renderer's
   * processActions executes them on the GL thread.
   */
  private static final int ACTION_REDO = 1;
  private static final int ACTION_UNDO = 2;
  private static final int ACTION_PROCESS = 3;
  private static final int ACTION_CLEAR_ALL = 4;
  private static final int ACTION_SAVE_FILE = 5;
  private static final int ACTION_SEND_MAIL = 6;

  /**
   * PIC_TYPE_CAMERA is compared with the "picsource" intent extra. JPG pictures are decoded by the
   * native side from their path. BMP covers every other decodable type, which is decoded here into
   * a Bitmap and uploaded as tiles.
   */
  private static final int PIC_TYPE_CAMERA = 702;
  private static final int PIC_TYPE_JPG = 401;
  private static final int PIC_TYPE_BMP = 402;

  /**
   * Multiplier that turns a normalised touch pressure into a brush size in onTouch. It applies
   * only when a pressure-sensitive mode is chosen in onStart.
   */
  private static final int MIN_BRUSH_SIZE = 140;

  /**
   * A 512*512 int staging buffer, allocated once in onCreate. The renderer reuses it for every
   * tile it copies out of a bitmap.
   */
  public static IntBuffer m_pixel_buf;
  /**
   * Last zoom value drawn into the zoom label. uiUpdater compares it with GetZoom so that it
   * redraws only on a change.
   */
  public static float m_cur_zoom;
  /**
   * Size of the picture as stored, before any orientation turn. It is set from the file bounds,
   * then replaced by the uploaded bitmap's size or divided by m_scale_factor for path loads. Every
   * save path swaps the two values when the orientation is a quarter or three-quarter turn.
   */
  static int m_cur_image_width;
  static int m_cur_image_height;
  /**
   * Decode options shared between processImage, decodeSampled and the resolution choices. Its
   * inSampleSize grows as smaller resolutions are chosen or memory runs out.
   */
  public static BitmapFactory.Options m_opt;
  /**
   * Picture orientation in degrees, parsed from the picker or the intent, with 0 when absent. Only
   * 90 makes the bitmap upload rotate tiles. quarterTurns converts it for the native path and for
   * save sizes.
   */
  public static int m_orientation;
  public static String imagePath;
  /**
   * Divisor (1, 2, 4 or 8) that the native side applies when it decodes a JPEG from its path. The
   * renderer also uses it to shrink m_cur_image_width and m_cur_image_height.
   */
  public static int m_scale_factor;
  public static int m_pic_type;
  /**
   * Number of 512-pixel tiles across and down, counted on a 511-pixel stride so that neighbouring
   * tiles overlap by one pixel.
   */
  public static int m_tiles_x;
  public static int m_tiles_y;
  /**
   * Set to 1 in onCreate when TouchRetouchLib.init returns 1.
   */
  public static int m_isCracked;

  private static int m_screen_height;
  private static int m_screen_width;
  /**
   * Remembers which tool last opened the added panel (1 brush, 2 eraser, 3 clone). A second tap on
   * the same brush or eraser button then closes the panel instead of reopening it.
   */
  private static int m_selected_tool_mode;
  /**
   * Time of the previous frame. onCreate sets it so that the first step does not receive a huge
   * elapsed time.
   */
  private static long m_last_frame_time;
  /**
   * Time of the last finger-up, used to detect a second tap within 500 ms.
   */
  private static long m_tapTime;

  /**
   * Timer that posts uiUpdater to the UI thread every 200 ms. It is created lazily in
   * startRefreshTimer and dropped in stopRefreshTimer.
   */
  public Timer refreshTimer;
  String imageName;
  GLSurfaceView glSurfaceView;

  /**
   * Set by decodeSampled after an OutOfMemoryError. buildResolutionOptions then leaves out the
   * "original" entry.
   */
  boolean m_lowMemory = false;
  /**
   * Becomes true once the renderer has handed a picture to the native side. uiUpdater reads zoom,
   * undo/redo and panel state from the library only after this.
   */
  protected boolean m_image_loaded = false;
  /**
   * Hand-off queues between the UI and GL threads. They are touched only through the synchronized
   * enqueue/poll methods, which lock the activity itself.
   */
  private Queue<TouchEvent> m_pending_events;
  private Queue<EditAction> m_pending_actions;
  private Queue<Bitmap> m_pending_bitmaps;
  private Queue<String> m_pending_paths;
  private Queue<Integer> m_pending_dialogs;
  private Queue<Integer> m_pending_save_results;

  /**
   * Set by showProgress. uiUpdater uses it to re-enable the tool buttons and hide the progress
   * overlay exactly once after the work finishes.
   */
  private boolean needsUiRefresh;
  /**
   * Consulted in onActivityResult when the resolution picker returns without a choice. If it is
   * true, the activity finishes.
   */
  private boolean m_resolution_cancelled;
  private boolean m_timer_run = false;
  /**
   * Picker that reports back through onImageReady, onImageUnavailable and onStorageError.
   */
  ImagePicker imageLoader;
  /**
   * Decode options for button icons (ARGB_4444), set in onCreate.
   */
  private BitmapFactory.Options m_thumb_opt;
  /**
   * Full decoded bitmap of a non-JPEG picture. It is kept until a resolution is chosen, then
   * either queued as is or recycled and decoded again at a higher sample size.
   */
  private Bitmap m_up_image;

  private ExifInterface m_exif;

  private InterstitialAd interstitialAd;
  private static final String TAG = "MyTouchView";

  /* ======================================================================== */
  private static final class EglConfigChooser implements
          GLSurfaceView.EGLConfigChooser {

    /**
     * Minimum request passed to eglChooseConfig: at least 4 bits per colour channel and an ES 2.0
     * renderable surface. The strict 8-bit match is done afterwards in findMatchingConfig.
     */
    private static int EGL_OPENGL_ES2_BIT = 0x0004;
    private static int[] s_configAttribs2 = {
            EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE,
            EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

    /**
     * Exact colour sizes, and minimum depth and stencil sizes, that findMatchingConfig accepts.
     */
    protected int m_mRedSize;
    protected int m_mGreenSize;
    protected int m_mBlueSize;
    protected int m_mAlphaSize;
    protected int m_mDepthSize;
    protected int m_mStencilSize;
    private int[] m_value = new int[1];

    /**
     * Asks for RGBA 8888 and no depth or stencil minimum, so any depth or stencil size passes the
     * first check.
     */
    public EglConfigChooser() {
      m_mRedSize = 8;
      m_mGreenSize = 8;
      m_mBlueSize = 8;
      m_mAlphaSize = 8;
      m_mDepthSize = 0;
      m_mStencilSize = 0;
    }

    /**
     * Reads one attribute of a config through the shared one-element array. A failed query returns
     * 0, which fails the exact colour match but still passes the depth and stencil check of 0.
     */
    private int findConfigAttrib(EGL10 egl, EGLDisplay display,
        EGLConfig config, int attribute) {

      if (egl.eglGetConfigAttrib(display, config, attribute, m_value)) {
        return m_value[0];
      }
      return 0;
    }

    /**
     * Returns the first config in the driver's order whose depth and stencil meet the minimums and
     * whose R, G, B and A sizes equal 8 exactly. It returns null when none qualifies.
     */
    private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display,
        EGLConfig[] configs) {

      for (EGLConfig config : configs) {
        int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
        int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
        if ((d >= m_mDepthSize)
            && (s >= m_mStencilSize)) {
          int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
          int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
          int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
          int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
          if ((r == m_mRedSize) && (g == m_mGreenSize)
              && (b == m_mBlueSize)
              && (a == m_mAlphaSize)) {
            return config;
          }
        }
      }
      return null;
    }

    /**
     * Calls eglChooseConfig twice: first with no array, only to learn how many configs match, then
     * with an array of that size to fetch them. Zero matches throws before any array is built.
     */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
      int[] num_config = new int[1];
      egl.eglChooseConfig(display, s_configAttribs2, null, 0,
          num_config);
      int numConfigs = num_config[0];
      if (numConfigs <= 0) {
        throw new IllegalArgumentException(
            "No configs match configSpec");
      }
      EGLConfig[] configs = new EGLConfig[numConfigs];
      egl.eglChooseConfig(display, s_configAttribs2, configs,
          numConfigs, num_config);
      return findMatchingConfig(egl, display, configs);
    }
  }

  /* ======================================================================== */
  private static final class EglContextFactory implements
          GLSurfaceView.EGLContextFactory {
    /**
     * The EGL attribute used to request the client API version in the attribute list below.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /**
     * Creates a context that asks for client version 2. The context is shared with no other
     * context (EGL_NO_CONTEXT).
     */
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display,
        EGLConfig config) {
      MediaUtils.logMessage(TAG, "creating OpenGL ES 2.0 context");
      int error;
      // Drains every pending EGL error before and after creation. Each code is logged, so errors
      // left by earlier calls are not blamed on eglCreateContext.
      while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
        Log.e(TAG,
            String.format("%s: EGL error: 0x%x",
                "Before eglCreateContext", error));
      }
      int[] attrib_list = {
          EGL_CONTEXT_CLIENT_VERSION,
          2,
          EGL10.EGL_NONE
      };
      EGLContext context = egl.eglCreateContext(display, config,
          EGL10.EGL_NO_CONTEXT, attrib_list);
      while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
        Log.e(TAG,
            String.format("%s: EGL error: 0x%x",
                "After eglCreateContext", error));
      }
      return context;
    }

    /**
     * Called by GLSurfaceView when it tears down the context, for example after onPause.
     */
    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display,
        EGLContext context) {
      egl.eglDestroyContext(display, context);
    }
  }

  /* ======================================================================== */
  public static final class TouchRenderer implements GLSurfaceView.Renderer {

    /**
     * Origin of the tile being copied in the unrotated upload branch. Each tile starts 511 pixels
     * after the previous one.
     */
    private int m_tile_start_x;
    private int m_tile_start_y;
    private TouchRetouchMainActivity m_parent;

    /**
     * The renderer runs on the GL thread. It keeps the activity so that it can drain the
     * activity's queues, update its flags and look up its views and resources.
     */
    public TouchRenderer(TouchRetouchMainActivity parent) {
      m_parent = parent;
    }

    /**
     * Creates one GL texture from the pixels in buf. Note that it rewrites buf in place, so
     * callers must refill the buffer before reusing it. The filter is set to linear mipmap
     * sampling and both axes repeat.
     */
    private static int loadTexture(GL10 gl, IntBuffer buf, int sx, int sy) {
      int[] textures = new int[1];
      gl.glGenTextures(1, textures, 0);
      int currentTexture = textures[0];
      gl.glBindTexture(GL10.GL_TEXTURE_2D, currentTexture);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
          GL10.GL_LINEAR_MIPMAP_NEAREST);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
          GL10.GL_LINEAR_MIPMAP_LINEAR);

      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
          GL10.GL_REPEAT);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
          GL10.GL_REPEAT);

      // swap the red and blue channels (ARGB -> ABGR)
      for (int i = 0; i < buf.array().length; ++i) {
        // Example: 0xFF112233 (alpha FF, red 11, green 22, blue 33) becomes 0xFF332211. The loop
        // always covers the whole backing array, not just sx*sy entries.
        int c = buf.get(i);
        int alpha = ((c >>> 24) & 0xFF) << 24;
        int blue = (c & 0xFF) << 16;
        int green = ((c >>> 8) & 0xFF) << 8;
        int red = ((c >>> 16) & 0xFF);
        int res = red | alpha | blue | green;
        buf.put(i, res);
      }

      // Uploads sx*sy RGBA texels from buf to mip level 0 of the bound texture.
      gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, sx, sy, 0,
          GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
      return currentTexture;
    }

    /**
     * Runs every queued EditAction on the GL thread in the order it was queued. Each case clears
     * m_is_processed, which lets uiUpdater re-enable the UI on its next tick.
     */
    private void processActions() {
      EditAction action = null;
      while ((action = m_parent.pollAction()) != null) {
        switch (action.m_type) {
          case ACTION_UNDO:
            TouchRetouchLib.OnUndoSelected();
            m_parent.m_is_processed = false;
            break;
          case ACTION_REDO:
            TouchRetouchLib.OnRedoSelected();
            m_parent.m_is_processed = false;
            break;
          // When OnGoSelected returns false, an entry is queued for uiUpdater, which answers it by
          // showing DIALOG_BUY_FULL_VERSION.
          case ACTION_PROCESS:
            boolean res = TouchRetouchLib.OnGoSelected();
            if (!res) {
              m_parent.enqueueDialog(1);
            }
            m_parent.m_is_processed = false;
            break;
          case ACTION_CLEAR_ALL:
            TouchRetouchLib.OnClearAllSelected();
            m_parent.m_is_processed = false;
            break;
          // Saves to the app directory under imageName. The file-name dialog sets that name on the
          // UI thread before it queues this action.
          case ACTION_SAVE_FILE:
            File out_file;

            out_file = new File(MediaUtils.getAppDir(), m_parent.imageName);

            MediaUtils.logMessage("touchretouch", "Saving to folder "
                + out_file.getAbsolutePath());
            // Odd quarter turns (90 or 270 degrees) swap the sides. Example: a 4000x3000 stored
            // picture at 90 degrees is saved as 3000x4000.
            int qT = (quarterTurns(m_orientation) % 2);
            int save_width, save_height;
            if (qT == 1) {
              save_width = m_cur_image_height;
              save_height = m_cur_image_width;
            } else {
              save_width = m_cur_image_width;
              save_height = m_cur_image_height;
            }
            MediaUtils.logMessage("touchretouch", "save image func");
            TouchRetouchLib.SaveImage(out_file.getAbsolutePath(),
                save_width, save_height);
            MediaUtils.logMessage("touchretouch", "before save func");
            // Asks the media scanner to index the new file. The MediaScanner object connects and
            // later disconnects on its own.
            new MediaScanner(m_parent, out_file);
            // Picked up by uiUpdater, which shows the "saved" toast on the UI thread.
            m_parent.enqueueSaveResult(1);
            TouchRetouchLib.ImageSaved();
            m_parent.m_is_processed = false;
            break;
          case ACTION_SEND_MAIL:
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // Writes to the fixed share_t.jpg in the share directory, so each share overwrites the
            // previous file.
            File file = saveImageForSharing();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            shareIntent.setType("image/jpeg");
            Uri shareFileUri = Uri.fromFile(file);
            MediaUtils.logMessage("touchretouch",
                "Uri = " + shareFileUri.toString());
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            m_parent
                .startActivity(Intent.createChooser(shareIntent,
                    m_parent.getResources().getString(
                        R.string.text_email_send_using)));
            TouchRetouchLib.ImageSaved();
            m_parent.m_is_processed = false;
            break;
        }
      }
    }

    // rotates the 512x512 tile in place by a quarter turn
    private static void twiddleBuffer(IntBuffer buff) {
      // The loops cover only the top-left 256x256 quadrant, and each pass rotates four cells at
      // once, so all 512*512 cells move exactly once. A cell at row j, column k receives the value
      // from row 511-k, column j, which is a clockwise turn when rows run top to bottom.
      for (int j = 0; j < 256; ++j) {
        for (int k = 0; k < 256; ++k) {
          int i0 = j * 512 + k;
          int i1 = k * 512 + 511 - j;
          int i2 = (511 - j) * 512 + 511 - k;
          int i3 = (511 - k) * 512 + j;

          int tmp = buff.array()[i0];
          buff.array()[i0] = buff.array()[i3];
          buff.array()[i3] = buff.array()[i2];
          buff.array()[i2] = buff.array()[i1];
          buff.array()[i1] = tmp;
        }
      }
    }

    // passes queued touches to the native side, thinning out runs of move events
    private void processTouchEvents() {
      // Example: a batch of 40 queued moves sends only events 1, 15, 30 and 40. Every down, up or
      // other non-move event is sent, and so is the move just before it, so no stroke loses its
      // end point.
      TouchEvent event = m_parent.pollTouchEvent();
      TouchEvent nextEvent = null;
      int cnt = 0;
      while (event != null) {
        nextEvent = m_parent.pollTouchEvent();
        cnt++;
        // cnt counts events within this one call, so the first event of each frame's batch is
        // always sent.
        if ((cnt < 2)
            || ((cnt % 15) == 0)
            || (event.action != MotionEvent.ACTION_MOVE)
            || (nextEvent == null)
            || (nextEvent.action != MotionEvent.ACTION_MOVE)) {
          TouchRetouchLib.nativeTouch(event.x, event.y, event.action,
              event.pointerId);
        }
        event = nextEvent;
      }
    }

    /**
     * Each frame handles, in this order: a pending bitmap upload, a pending path load, queued edit
     * actions, queued touches, and finally a native step. So a picture queued together with an
     * action is loaded before the action runs.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
      // Splits a decoded bitmap into 512x512 textures whose origins step by 511 pixels, then hands
      // the texture ids to the native side.
      Bitmap image = m_parent.pollBitmap();
      if (image != null) {
        int width, height;
        height = image.getHeight();
        width = image.getWidth();

        m_cur_image_width = width;
        m_cur_image_height = height;
        // Tile count is the ceiling of size/511. Example: width 1200 gives 1200/511 = 2 with
        // remainder 178, so 3 tiles starting at x = 0, 511 and 1022.
        m_tiles_x = ((width % 511) > 0) ? ((width / 511) + 1) : (width / 511);
        m_tiles_y = ((height % 511) > 0) ? ((height / 511) + 1) : (height / 511);

        // One texture id per tile, ordered row by row in the space the native side receives:
        // rotated for 90 degrees, as stored otherwise.
        int[] textureList = new int[m_tiles_x * m_tiles_y];

        int send_width, send_height;
        int send_tiles_x, send_tiles_y;
        // The shared staging buffer. clear() only resets its position, so pixels outside the
        // region copied for a partial tile keep data from the previous tile.
        IntBuffer buffer = m_pixel_buf;
        // For a 90-degree picture, each tile is copied upright and then turned clockwise. The
        // native side then receives a picture with width and height swapped.
        if (m_orientation == 90) {
          MediaUtils.logMessage("touchretouch", "Orientation is vertical!!!");
          // offset_y is the height of the leftover strip. Example: height 1200 gives 3 tiles and
          // 512 - (1533 - 1200 + 1) = 178, which equals 1200 - 2*511.
          int offset_x = 512
              - ((m_tiles_x * 511 - width + 1));
          int offset_y = 512
              - ((m_tiles_y * 511 - height + 1));
          MediaUtils.logMessage("touchretouch", "offset_x = " + offset_x
              + ", offset_y = " + offset_y);
          int s = 0;
          for (int i = 0; i < m_tiles_x; ++i) {

            // Rows of tiles are walked from the bottom of the picture up. After the clockwise
            // turn, the bottom edge becomes the left edge, so s counts tiles left to right along
            // each rotated row.
            for (int j = (m_tiles_y - 1); j >= 0; --j) {

              int start_x = i * 511;
              // Full tiles are anchored to the bottom edge and the 178-row example strip sits at
              // the top. With height 1200, tile 2 starts at y = 688, tile 1 at y = 177 and tile 0
              // at y = 0.
              int start_y = ((j > 0) ? (offset_y + (j - 1) * 511 - 1) : 0);
              // The short top strip is written to the bottom rows of the buffer. After the
              // clockwise turn it lands in the tile's left columns, just as partial tiles in the
              // unrotated branch keep their pixels at the tile's start.
              int buf_start = ((j > 0) ? 0
                  : (512 - offset_y) * 512);
              // Width of the copied region: 512 for inner columns, or what remains of the picture
              // for the last column. Example: width 1200 at i = 2 gives 1533 >= 1200, so 512 - 334
              // = 178.
              int draw_picture_size_x = (i + 1) * 511;
              if (draw_picture_size_x >= width) {
                draw_picture_size_x = 512
                    - ((draw_picture_size_x - width + 1));
              } else {
                draw_picture_size_x = 512;
              }
              int draw_picture_size_y = (j > 0) ? 512
                  : offset_y;
              buffer.clear();
              MediaUtils.logMessage("touchretouch", "j = " + j + ", i = "
                  + i + "width = " + width + "height = " + height);
              MediaUtils.logMessage("touchretouch", "start_x = " + start_x
                  + " start_y = " + start_y
                  + " draw_picture_size_x = " + draw_picture_size_x
                  + " draw_picture_size_y = " + draw_picture_size_y);
              image.getPixels(buffer.array(),
                  0, 512, start_x, start_y,
                  draw_picture_size_x, draw_picture_size_y);
              buffer.clear();
              MediaUtils.logMessage("touchretouch", "start_x = " + start_x
                  + " start_y = " + start_y
                  + " draw_picture_size_x = " + draw_picture_size_x
                  + " draw_picture_size_y = " + draw_picture_size_y);
              // Copies the tile region with a 512-int stride, so each source row starts a new
              // buffer row.
              image.getPixels(buffer.array(),
                  buf_start, 512, start_x, start_y,
                  draw_picture_size_x, draw_picture_size_y);
              // Turns the filled tile a quarter turn clockwise before upload, so the texture is
              // already in the rotated layout the native side expects.
              twiddleBuffer(buffer);
              textureList[s] = loadTexture(gl, buffer, 512,
                  512);

              s++;
            }

          }
          // The native side receives the rotated size: stored height becomes width, and the tile
          // counts swap accordingly.
          send_width = height;
          send_height = width;
          send_tiles_x = m_tiles_y;
          send_tiles_y = m_tiles_x;

        } else {
          // Unrotated branch: tiles are visited row by row, so index i * m_tiles_x + j matches a
          // row-major grid.
          for (int i = 0; i < m_tiles_y; ++i) {
            for (int j = 0; j < m_tiles_x; ++j) {
              m_tile_start_x = j * 511;
              m_tile_start_y = i * 511;
              // Same rule as the rotated branch. Example: height 1022 gives 2 tiles, and the
              // second copies 512 - (1022 - 1022 + 1) = 511 rows from y = 511.
              int draw_picture_size_x = (j + 1) * 511;
              if (draw_picture_size_x >= width) {

                draw_picture_size_x = 512
                    - ((draw_picture_size_x - width + 1));
              } else {
                draw_picture_size_x = 512;
              }
              int draw_picture_size_y = (i + 1) * 511;
              if (draw_picture_size_y >= height) {

                draw_picture_size_y = 512
                    - ((draw_picture_size_y - height + 1));
              } else {
                draw_picture_size_y = 512;
              }
              buffer.clear();
              MediaUtils.logMessage("touchretouch", "start_x = "
                  + m_tile_start_x + " start_y = " + m_tile_start_y
                  + " draw_picture_size_x = " + draw_picture_size_x
                  + " draw_picture_size_y = " + draw_picture_size_y);
              image.getPixels(buffer.array(),
                  0, 512, m_tile_start_x, m_tile_start_y,
                  draw_picture_size_x, draw_picture_size_y);
              textureList[i * m_tiles_x + j] = loadTexture(gl,
                  buffer, 512, 512);

            }
          }
          send_width = width;
          send_height = height;
          send_tiles_x = m_tiles_x;
          send_tiles_y = m_tiles_y;
        }

        // Passes the texture ids together with the full picture size, the grid size and the
        // 512-pixel tile size.
        TouchRetouchLib.splitImage2(textureList, send_width, send_height,
            send_tiles_x, send_tiles_y, 512);
        // The pixels now live in textures, so the Java bitmap is freed. Clearing m_is_processed
        // lets uiUpdater re-enable the UI.
        image.recycle();
        m_parent.m_is_processed = false;
        m_parent.m_image_loaded = true;
      }
      // Path route for JPEGs: the native side decodes the file itself with the chosen scale and
      // orientation, so no Java bitmap is made.
      String path = m_parent.pollPath();
      if (path != null) {
        MediaUtils.logMessage("touchretouch", "orient = " + m_orientation);
        MediaUtils.logMessage("touchretouch", "scale = " + m_scale_factor);
        // Records the size after scaling, rounded up. Example: 4001x3000 at scale 2 becomes
        // 2001x1500.
        m_cur_image_width = ceilDivide(m_cur_image_width, m_scale_factor);
        m_cur_image_height = ceilDivide(m_cur_image_height, m_scale_factor);

        // 0, 90, 180 and 270 degrees become 0, 1, 2 and 3.
        int orientType = quarterTurns(m_orientation);
        MediaUtils.logMessage("touchretouch", "GetOrientation");
        TouchRetouchLib.splitImage3(path, m_scale_factor, orientType);
        m_parent.m_is_processed = false;
        m_parent.m_image_loaded = true;
      }
      processActions();
      processTouchEvents();
      // Passes the time since the previous frame in seconds. Example: 33 ms gives 0.033.
      long currentTime = System.currentTimeMillis();
      long elapsed = currentTime - m_last_frame_time;
      m_last_frame_time = currentTime;
      TouchRetouchLib.step((float) (elapsed / 1000.0));
    }

    /**
     * Connects to the media scanner, scans one file once connected, and disconnects when the scan
     * completes. Each instance handles exactly one file.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

      private File m_file;
      private MediaScannerConnection m_ms_connection;

      /**
       * Connecting is asynchronous. The scan starts only in onMediaScannerConnected, so the
       * constructor returns at once.
       */
      public MediaScanner(Context context, File out_file) {
        m_file = out_file;
        m_ms_connection = new MediaScannerConnection(context, this);
        m_ms_connection.connect();
      }

      @Override
      public void onMediaScannerConnected() {
        m_ms_connection
            .scanFile(m_file.getAbsolutePath(), null/* mimeType */);
      }

      @Override
      public void onScanCompleted(String path, Uri uri) {
        m_ms_connection.disconnect();
      }
    }

    /**
     * Tells the native side about the new display rotation, the drawable area and the heights of
     * the top and bottom panels. The sizes come from the layout views rather than from the GL
     * surface arguments.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      MediaUtils.logMessage("touchretouch", "Surface changed");
      TouchRetouchLib.surfaceChanged(m_parent.getWindowManager()
          .getDefaultDisplay().getOrientation());
      MediaUtils.logMessage("touchretouch", "orientation = "
          + m_parent.getWindowManager().getDefaultDisplay()
          .getOrientation());
      View topPanel = m_parent.findViewById(R.id.topPanel);
      View bottomPanel = m_parent.findViewById(R.id.bottomPanel);
      View main = m_parent.findViewById(R.id.mainScreenLayout);
      // At 90 or 270 degrees the view's height is passed as width, so the native side always gets
      // the size measured in the device's natural orientation.
      switch (m_parent.getWindowManager().getDefaultDisplay()
          .getOrientation()) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
          TouchRetouchLib.SetScreenSize(main.getWidth(),
              main.getHeight());
          break;
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
          TouchRetouchLib.SetScreenSize(main.getHeight(),
              main.getWidth());
          break;
      }
      TouchRetouchLib.SetMargins(topPanel.getHeight(),
          bottomPanel.getHeight());
    }

    /**
     * Runs whenever a new GL context exists, including after the context is lost. Every native GL
     * resource is rebuilt here: shader sources, clone brush masks and the clone-source marker. The
     * current preferences and selected tool are then re-applied.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      MediaUtils.logMessage("touchretouch", "Surface created");
      // Reads the six shader sources from raw resources and passes each one to its native loader.
      // This must happen before initResources below.
      TouchRetouchLib.loadResourcesDoubleTexFrag(MediaUtils
          .readRawResource(R.raw.double_tex_frag, m_parent));
      TouchRetouchLib.loadResourcesDoubleTexVert(MediaUtils
          .readRawResource(R.raw.double_tex_vert, m_parent));
      TouchRetouchLib.loadResourcesNoTexFrag(MediaUtils
          .readRawResource(R.raw.no_tex_frag, m_parent));
      TouchRetouchLib.loadResourcesNoTexVert(MediaUtils
          .readRawResource(R.raw.no_tex_vert, m_parent));
      TouchRetouchLib.loadResourcesSingleTexFrag(MediaUtils
          .readRawResource(R.raw.single_tex_frag, m_parent));
      TouchRetouchLib.loadResourcesSingleTexVert(MediaUtils
          .readRawResource(R.raw.single_tex_vert, m_parent));

      View topPanel = m_parent.findViewById(R.id.topPanel);
      View bottomPanel = m_parent.findViewById(R.id.bottomPanel);
      TouchRetouchLib.SetMargins(topPanel.getHeight(),
          bottomPanel.getHeight());
      TouchRetouchLib.initResources(m_parent.getWindowManager()
          .getDefaultDisplay().getOrientation());

      // Five slots, one for each clone brush mask clonebrushmask00 to 04. They line up with the
      // five clone mode buttons.
      int[] textureList = new int[5];

      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
      Bitmap mask = BitmapFactory.decodeResource(
          m_parent.getResources(), R.drawable.clonebrushmask00, opt);
      // Sized from the first mask. The later masks and the clone-source image are read into the
      // same array, so each must have no more pixels than the first.
      IntBuffer buffer = IntBuffer.allocate((mask.getWidth() * mask
          .getHeight()));
      mask.getPixels(buffer.array(),0,mask.getWidth(),0,0
          ,mask.getWidth(),mask.getHeight());
      textureList[0] = loadTexture(gl, buffer, mask.getWidth(),
          mask.getHeight());
      mask.recycle();
      buffer.clear();
      mask = BitmapFactory.decodeResource(m_parent.getResources(),
          R.drawable.clonebrushmask01, opt);
      mask.getPixels(buffer.array(), 0, mask.getWidth(), 0, 0,
          mask.getWidth(), mask.getHeight());
      textureList[1] = loadTexture(gl, buffer, mask.getWidth(),
          mask.getHeight());
      mask.recycle();
      buffer.clear();
      mask = BitmapFactory.decodeResource(m_parent.getResources(),
          R.drawable.clonebrushmask02, opt);
      mask.getPixels(buffer.array(), 0, mask.getWidth(), 0, 0,
          mask.getWidth(), mask.getHeight());
      textureList[2] = loadTexture(gl, buffer, mask.getWidth(),
          mask.getHeight());
      mask.recycle();
      buffer.clear();
      mask = BitmapFactory.decodeResource(m_parent.getResources(),
          R.drawable.clonebrushmask03, opt);
      mask.getPixels(buffer.array(), 0, mask.getWidth(), 0, 0,
          mask.getWidth(), mask.getHeight());
      textureList[3] = loadTexture(gl, buffer, mask.getWidth(),
          mask.getHeight());
      mask.recycle();
      buffer.clear();
      mask = BitmapFactory.decodeResource(m_parent.getResources(),
          R.drawable.clonebrushmask04, opt);
      mask.getPixels(buffer.array(), 0, mask.getWidth(), 0, 0,
          mask.getWidth(), mask.getHeight());
      textureList[4] = loadTexture(gl, buffer, mask.getWidth(),
          mask.getHeight());
      mask.recycle();
      buffer.clear();
      mask = BitmapFactory.decodeResource(m_parent.getResources(),
          R.drawable.clonesource, opt);
      mask.getPixels(buffer.array(), 0, mask.getWidth(), 0, 0,
          mask.getWidth(), mask.getHeight());
      int clonesource_tex = loadTexture(gl, buffer, mask.getWidth(),
          mask.getHeight());
      mask.recycle();

      // Hands the five brush-mask textures and the clone-source marker texture to the native side.
      TouchRetouchLib.setCloneTextures(textureList, clonesource_tex);

      SharedPreferences settings = PreferenceManager
          .getDefaultSharedPreferences(m_parent);
      boolean showAnimation = settings.getBoolean(
          "pref_check_show_animation", true);
      TouchRetouchLib.SetRetouchAnimation(showAnimation);
      // Preference values "1" to "4" select hint modes 0 to 3. Any other value leaves the native
      // hint mode unchanged and only logs it.
      String showHint = settings.getString("pref_list_show_hint", "1");
      String information = null;
      if (showHint.equals("1")) {
        TouchRetouchLib.SetFingerMoveHintMode(0);
        information = "Auto set";
      } else if (showHint.equals("2")) {
        TouchRetouchLib.SetFingerMoveHintMode(1);
        information = "Top Left";
      } else if (showHint.equals("3")) {
        TouchRetouchLib.SetFingerMoveHintMode(2);
        information = "Top Right";
      } else if (showHint.equals("4")) {
        TouchRetouchLib.SetFingerMoveHintMode(3);
        information = "Off is set";
      } else {
        information = "The value is not allowed!!!!!!!!!!";
      }

      MediaUtils.logMessage("touchretouch", information);

      MediaUtils.logMessage("touchretouch", "SetLastEditedTool");
      MediaUtils.logMessage("touchretouch", "lastSelectedTool = "
          + m_parent.m_last_selected_tool);
      // Re-sends the selected tool with the seek bar's raw progress. Only lasso (0), brush (1),
      // eraser (2) and clone (5) are handled here. Any other selection, such as the move tool, is
      // not re-sent.
      switch (m_parent.m_last_selected_tool) {
        case R.id.BtnLasso:
          TouchRetouchLib.SetEditTool(0,
              ((SeekBar) m_parent.findViewById(R.id.seekBar))
                  .getProgress());
          break;
        case R.id.BtnBrush:
          TouchRetouchLib.SetEditTool(1,
              ((SeekBar) m_parent.findViewById(R.id.seekBar))
                  .getProgress());
          break;
        case R.id.BtnErase:
          TouchRetouchLib.SetEditTool(2,
              ((SeekBar) m_parent.findViewById(R.id.seekBar))
                  .getProgress());
          break;
        case R.id.BtnClone:
          TouchRetouchLib.SetEditTool(5,
              ((SeekBar) m_parent.findViewById(R.id.seekBar))
                  .getProgress());
          // Mode and flip indexes are offsets from the first button id. This relies on
          // BtnCloneMode1 to 5 and BtnFlipMode1 to 4 having consecutive ids.
          TouchRetouchLib.SetCloneStampType(m_parent.m_btn_mode_id
              - R.id.BtnCloneMode1, m_parent.m_btn_flip_id - R.id.BtnFlipMode1);
          break;
      }
    }
  }

  /* ======================================================================== */

  boolean m_is_processed;
  /**
   * True when onStart reads pressure type "1" or "2" from the preferences. onTouch then sets the
   * brush size from touch pressure, and the seek bar is hidden.
   */
  private boolean m_pressure_sensitive = false;
  MotionEvent m_last_motion_event = null;
  /**
   * Pointer count of the last handled touch. The zoom panel is shown or hidden only when this
   * changes to 2 or to 1.
   */
  private int m_pointer_count = 0;

  /**
   * Ids of the checked flip mode and clone mode buttons. Both start at the first button in
   * onCreate and are always sent to SetCloneStampType together.
   */
  int m_btn_flip_id;
  /**
   * Id of the tooltip view shown most recently. The delayed fade in showToolTip looks the view up
   * again by this id.
   */
  int m_overall_btn_id;
  int m_btn_mode_id;
  /**
   * Id of the checked tool button. It is unchecked whenever a new tool is picked, and
   * onSurfaceCreated reads it to restore the tool.
   */
  int m_last_selected_tool = -1;

  private int m_pressure_type = 0;
  /**
   * Set when quit is chosen while there are unsaved changes. The unsaved-changes dialog's "No"
   * then returns RESULT_QUIT instead of RESULT_CANCELED.
   */
  protected boolean m_quit_pending = false;
  /**
   * Set when the toolbars hide while the clone tool is active. When the toolbars return, the added
   * panel comes back with them.
   */
  boolean m_added_panel_pending = false;
  /**
   * Without multitouch there is no pinch zoom, so the zoom button panel is shown in onCreate and
   * moves with the toolbars.
   */
  boolean m_hasMultitouch;
  private boolean m_zoom_panel_shown = false;

  /**
   * True once any resolution has been chosen. A cancelled resolution picker then keeps the
   * activity open on the existing picture instead of finishing.
   */
  static boolean m_resolution_chosen;

  /**
   * Returns null when the file cannot be read as EXIF.
   */
  private static ExifInterface readExif(String path) {
    ExifInterface exif = null;
    try {
      exif = new ExifInterface(path);
    } catch (Exception ex) {
      MediaUtils.logMessage("touchretouch", "exif exception");
    }

    return exif;
  }

  private void logMemoryInfo() {
    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memInfo);
    MediaUtils.logMessage("touchretouch", " memoryInfo.availMem "
        + memInfo.availMem + "\n");
  }

  /**
   * Integer division, so 90 gives 1, 180 gives 2 and 270 gives 3. Values between multiples of 90
   * round down.
   */
  public static int quarterTurns(int rotatedegreees) {
    return rotatedegreees / 90;
  }

  /**
   * Ceiling of a positive quotient. Example: ceilDivide(3001, 2) = (3001 + 1) / 2 = 1501.
   */
  public static int ceilDivide(int numerator, int denominator) {
    return (numerator + denominator - 1) / denominator;
  }

  /**
   * Tries to decode at opt.inSampleSize. After each OutOfMemoryError it doubles the sample size,
   * marks low memory and tries again (1, 2, 4, ...). Because the options object is changed,
   * callers see the final sample size. Errors other than OutOfMemoryError are not caught.
   */
  private Bitmap decodeSampled(String path, BitmapFactory.Options opt) {
    while (true) {
      MediaUtils.logMessage("touchretouch", "trying to decode bitmap file "
          + opt.inSampleSize);
      try {
        return BitmapFactory.decodeFile(path, opt);
      } catch (java.lang.OutOfMemoryError e) {
        MediaUtils.logMessage("touchretouch", "Out of memory error :(");
        opt.inSampleSize *= 2;
        m_lowMemory = true;
        MediaUtils.logMessage("touchretouch", "Set it twice less with opt.inSampleSize "
            + opt.inSampleSize);
      }
    }
  }

  /**
   * Every button starts with a Boolean false tag, which checkButton and uncheckButton rely on.
   * Disabled buttons are made GONE but still get the click listener.
   */
  private void setupButton(int id, boolean enabled) {
    ImageButton button = (ImageButton) findViewById(id);
    button.setOnClickListener(this);
    button.setTag(Boolean.valueOf(false));
    if (!enabled) {
      button.setVisibility(View.GONE);
    }
  }

  /**
   * Decodes the icon with m_thumb_opt (ARGB_4444) to keep icon bitmaps small.
   */
  private void setButtonImage(ImageButton button, int resourceId) {
    Bitmap icon = BitmapFactory.decodeResource(getResources(), resourceId,
        m_thumb_opt);
    button.setImageBitmap(icon);
  }

  /**
   * All enqueue and poll methods lock the same monitor, the activity, so the UI and GL threads can
   * never use a queue at the same moment.
   */
  private synchronized void enqueueTouchEvent(TouchEvent event) {
    m_pending_events.add(event);
  }

  public final synchronized void enqueueBitmap(Bitmap bmp) {
    m_pending_bitmaps.add(bmp);
  }

  public final synchronized void enqueueAction(EditAction action) {
    m_pending_actions.add(action);
  }

  private synchronized void enqueuePath(String path) {
    m_pending_paths.add(path);
  }

  public final synchronized void enqueueSaveResult(Integer res) {
    m_pending_save_results.add(res);
  }

  public final synchronized void enqueueDialog(Integer res) {
    m_pending_dialogs.add(res);
  }

  /**
   * The poll methods return null when their queue is empty, which ends the drain loops in the
   * renderer and uiUpdater.
   */
  public final synchronized TouchEvent pollTouchEvent() {
    return m_pending_events.poll();
  }

  public final synchronized Bitmap pollBitmap() {
    return m_pending_bitmaps.poll();
  }

  public final synchronized String pollPath() {
    return m_pending_paths.poll();
  }

  public final synchronized EditAction pollAction() {
    return m_pending_actions.poll();
  }

  public final synchronized Integer pollSaveResult() {
    return m_pending_save_results.poll();
  }

  public final synchronized Integer pollDialog() {
    return m_pending_dialogs.poll();
  }

  /**
   * Does nothing when tooltips are off in the settings. Otherwise the text shows for 500 ms, then
   * fades out over 500 ms and is cleared after another 500 ms.
   */
  private void showToolTip(String text, int id) {
    SharedPreferences settings = PreferenceManager
        .getDefaultSharedPreferences(this);
    boolean showToolTips = settings.getBoolean("pref_check_show_tooltips",
        true);
    MediaUtils.logMessage("touchretouch", "showToolTip = " + showToolTips);
    if (!showToolTips) {
      return;
    }
    m_overall_btn_id = id;

    TextView tooltip = (TextView) findViewById(id);
    tooltip.setText(text);
    tooltip.setVisibility(View.VISIBLE);
    // The delayed steps look the view up through m_overall_btn_id when they run, so they act on
    // whichever tooltip was shown last.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        TextView tooltip = (TextView) findViewById(m_overall_btn_id);
        if (tooltip.getVisibility() == View.VISIBLE) {
          Animation animation = AnimationUtils.loadAnimation(
              TouchRetouchMainActivity.this, android.R.anim.fade_out);
          animation.setDuration(500);
          tooltip.startAnimation(animation);
          tooltip.setVisibility(View.INVISIBLE);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              ((TextView) findViewById(m_overall_btn_id)).setText("");
            }
          }, 500);
        }
      }
    }, 500);
  }

  /**
   * Zooms one step natively, then briefly shows the new percentage. hideZoomPanel only fades the
   * panel 300 ms later, so the label stays visible until then.
   */
  private void zoomPicture(boolean zoomIn) {
    TouchRetouchLib.ZoomPicture(zoomIn);

    showZoomPanel();
    drawZoomLabel(TouchRetouchLib.GetZoom());
    hideZoomPanel();
  }

  private void showPanel(int tag) {
    View view = getPanelView(tag);
    if (view != null) {
      view.setVisibility(View.VISIBLE);
    }
  }

  private void hidePanel(int tag) {
    View view = getPanelView(tag);
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * The default branch comes first but still only covers tags other than the three panel
   * constants.
   */
  private View getPanelView(int tag) {
    int id = 0;
    switch (tag) {
      default:
        return null;
      case PANEL_FLIP_MODES:
        id = R.id.flipModePanel;
        break;
      case PANEL_CLONE_MODES:
        id = R.id.cloneModePanel;
        break;
      case PANEL_ADDED:
        id = R.id.addedPanel;
        break;
    }
    return findViewById(id);
  }

  /**
   * The tag records the checked state. The state set is replaced only when it actually changes. An
   * empty state set shows the unchecked drawable.
   */
  private void uncheckButton(int id) {
    ImageButton button = (ImageButton) findViewById(id);
    if (((Boolean) button.getTag()).booleanValue()) {
      button.setTag(Boolean.valueOf(false));
      button.setImageState(new int[] {}, true);
    }
  }

  /**
   * Shows the drawable's checked state. It expects the tag that setupButton gave the button.
   */
  private void checkButton(int id) {
    ImageButton button = (ImageButton) findViewById(id);
    if (!((Boolean) button.getTag()).booleanValue()) {
      button.setTag(Boolean.valueOf(true));
      button.setImageState(new int[] { android.R.attr.state_checked },
          true);
    }
  }

  private void disableButton(int id) {
    ImageButton button = (ImageButton) findViewById(id);
    button.setEnabled(false);
  }

  private void enableButton(int id) {
    ImageButton button = (ImageButton) findViewById(id);
    button.setEnabled(true);
  }

  private void setButtonIcon(int id, int ref) {
    ImageButton button = (ImageButton) findViewById(id);
    setButtonImage(button, getToolIconRes(ref));
  }

  /**
   * Maps a tool, clone mode or flip mode button to its icon resource. Unknown ids give 0.
   */
  private static int getToolIconRes(int id) {
    int drawableId = 0;
    switch (id) {
      case R.id.BtnLasso:
        drawableId = R.drawable.lasso;
        break;
      case R.id.BtnBrush:
        drawableId = R.drawable.brush;
        break;
      case R.id.BtnMove:
        drawableId = R.drawable.hand;
        break;
      case R.id.BtnErase:
        drawableId = R.drawable.erase;
        break;
      case R.id.BtnFlipMode1:
        drawableId = R.drawable.mirror_00;
        break;
      case R.id.BtnFlipMode2:
        drawableId = R.drawable.mirror_01;
        break;
      case R.id.BtnFlipMode3:
        drawableId = R.drawable.mirror_02;
        break;
      case R.id.BtnFlipMode4:
        drawableId = R.drawable.mirror_03;
        break;
      case R.id.BtnCloneMode1:
        drawableId = R.drawable.clonebrush00;
        break;
      case R.id.BtnCloneMode2:
        drawableId = R.drawable.clonebrush01;
        break;
      case R.id.BtnCloneMode3:
        drawableId = R.drawable.clonebrush02;
        break;
      case R.id.BtnCloneMode4:
        drawableId = R.drawable.clonebrush03;
        break;
      case R.id.BtnCloneMode5:
        drawableId = R.drawable.clonebrush04;
        break;
      case R.id.BtnClone:
        drawableId = R.drawable.clone_stamp;
        break;
    }
    return drawableId;
  }

  /**
   * Opens the save/share picker with two labels and the output size. The sides are swapped for 90
   * and 270 degrees, as they are when saving. The choice comes back through onActivityResult.
   */
  private void startSaveActivity() {
    Intent intent = new Intent();
    intent.setClass(this, DialogSaveSendActivity.class);
    ArrayList<String> items = new ArrayList<>();
    items.add(getString(R.string.select_save_dialog_library));
    items.add(getString(R.string.select_save_dialog_share));
    intent.putExtra(KEY_SAVE_ITEMS, items);
    int qT = (quarterTurns(m_orientation) % 2);
    int save_width, save_height;
    if (qT == 1) {
      save_width = m_cur_image_height;
      save_height = m_cur_image_width;
    } else {
      save_width = m_cur_image_width;
      save_height = m_cur_image_height;
    }
    intent.putExtra("width", save_width);
    intent.putExtra("height", save_height);
    startActivityForResult(intent, REQUEST_SAVE_ACTIVITY);
  }

  /**
   * Tries base, then base1, base2 and so on until no such file exists. The suffix follows the
   * whole name, so "img.jpg" becomes "img.jpg1". Returns null if a check throws.
   */
  private static String findAvailableFileName(String base) {
    String parentPath = Environment.getExternalStorageDirectory()
        + File.separator + "touchretouch";
    boolean fNeeded = true;
    File f;
    String fileName = base;
    int suffix = 1;
    try {
      while (fNeeded) {
        f = new File(parentPath, fileName);
        if (f.exists()) {
          fileName = base + suffix;
          suffix++;
        } else {
          fNeeded = false;
        }
      }
    } catch (Exception e) {
      return null;
    }
    return fileName;
  }

  /**
   * Acts only when the layout is INVISIBLE. It shows the layout and fades it out again after 300
   * ms unless something has hidden it meanwhile.
   */
  private void showBrushSizeLayout() {
    final View brushSize = findViewById(R.id.BrushSizeLayout);
    if (brushSize.getVisibility() == View.INVISIBLE) {
      brushSize.setVisibility(View.VISIBLE);
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {

          if (brushSize.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(
                TouchRetouchMainActivity.this, android.R.anim.fade_out);
            animation.setDuration(300);
            brushSize.startAnimation(animation);
            brushSize.setVisibility(View.INVISIBLE);
          }
        }
      }, 300);
    }
  }

  /**
   * GONE rather than INVISIBLE, so the clone-only buttons and their tooltips take no space in the
   * added panel while the brush or eraser uses it.
   */
  private void hideCloneButtons() {
    findViewById(R.id.BtnClearAll).setVisibility(View.GONE);
    findViewById(R.id.toolTipClearAll).setVisibility(View.GONE);
    findViewById(R.id.BtnCloneTarget).setVisibility(View.GONE);
    findViewById(R.id.toolTipTarget).setVisibility(View.GONE);
    findViewById(R.id.BtnCloneMode).setVisibility(View.GONE);
    findViewById(R.id.toolTipCloneBrushMode).setVisibility(View.GONE);
    findViewById(R.id.BtnCloneFlip).setVisibility(View.GONE);
    findViewById(R.id.toolTipCloneFlipMode).setVisibility(View.GONE);
  }

  /**
   * Returns the raw seek bar progress. onProgressChanged sends progress + 2 to the native side
   * instead.
   */
  private int getBrushSize() {
    return ((SeekBar) findViewById(R.id.seekBar)).getProgress();
  }

  private boolean isAddedPanelVisible() {
    View panel = getPanelView(PANEL_ADDED);
    return ((panel != null) && (panel.getVisibility() == View.VISIBLE));
  }

  /**
   * Called by the picker once a file is ready. The third argument is not used.
   */
  @Override
  public final void onImageReady(String path, String orient,
      final int what) {
    processImage(path, orient);
    startRefreshTimer();
  }

  @Override
  public final void onStorageError() {
  }

  /**
   * Loads a picture in two stages. First the bounds and MIME type are read without decoding. Then
   * either a path is queued (JPEG) or a Bitmap is decoded and queued (other types), at once if
   * "always max resolution" is set and otherwise after the resolution picker returns.
   */
  final void processImage(String path, String orient) {
    // Switches to the move tool first, so that touches on the new picture do not draw.
    selectMoveTool(false);
    m_exif = readExif(path);
    showProgress();
    MediaUtils.logMessage("touchretouch", "ProcessImagePath");
    imagePath = path;
    if (orient != null) {
      MediaUtils.logMessage("touchretouch", "orient not null!!!");
      m_orientation = Integer.parseInt(orient);
    } else {
      MediaUtils.logMessage("touchretouch", "orient is null!!!");
      m_orientation = 0;
    }
    File image = new File(path);
    imageName = image.getName();
    logMemoryInfo();
    if (m_opt == null) {
      m_opt = new BitmapFactory.Options();
    }
    m_opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    m_opt.inSampleSize = 1;
    m_lowMemory = false;
    MediaUtils.logMessage("touchretouch", "init config values");
    // Bounds-only decode: fills outMimeType, outWidth and outHeight without allocating pixels.
    m_opt.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, m_opt);
    MediaUtils.logMessage("touchretouch", "mime type = " + m_opt.outMimeType);
    // A null MIME type means the file is not a decodable image. The activity reports an error and
    // closes with RESULT_CANCELED.
    if (m_opt.outMimeType == null) {
      Toast.makeText(TouchRetouchMainActivity.this, getString(R.string.text_error), Toast.LENGTH_SHORT).show();
      setResult(Activity.RESULT_CANCELED);
      finish();
      return;
    }
    if (m_opt.outMimeType.equalsIgnoreCase("image/jpeg")) {
      MediaUtils.logMessage("touchretouch", "Processing jpeg image!");
      m_pic_type = PIC_TYPE_JPG;
      m_cur_image_width = m_opt.outWidth;
      m_cur_image_height = m_opt.outHeight;
      MediaUtils.logMessage("touchretouch", "bm width = " + m_opt.outWidth
          + ", bm height = " + m_opt.outHeight + " m_opt.outMimeType = "
          + m_opt.outMimeType);
      SharedPreferences settings = PreferenceManager
          .getDefaultSharedPreferences(this);
      boolean alwaysMaxRes = settings.getBoolean("pref_check_always_max_res",
          false);
      MediaUtils.logMessage("touchretouch", "alwaysMaxRes = " + alwaysMaxRes);
      // Always-max-resolution skips the dialog and queues the path at scale 1. The renderer picks
      // it up on its next frame.
      if (alwaysMaxRes) {
        m_scale_factor = 1;
        enqueuePath(imagePath);
      } else {
        showResolutionDialog();
      }
    } else {
      // Non-JPEG pictures are fully decoded here. Their width and height come from the decoded
      // result, which already includes any sampling forced by low memory.
      m_pic_type = PIC_TYPE_BMP;
      m_opt.inJustDecodeBounds = false;
      m_up_image = decodeSampled(imagePath, m_opt);
      MediaUtils.logMessage("touchretouch", "opt.inSampleSize = "
          + m_opt.inSampleSize);
      m_cur_image_width = m_opt.outWidth;
      m_cur_image_height = m_opt.outHeight;
      MediaUtils.logMessage("touchretouch", "m_cur_image_width = "
          + m_cur_image_width + ", m_cur_image_height = "
          + m_cur_image_height);
      SharedPreferences settings = PreferenceManager
          .getDefaultSharedPreferences(this);
      boolean alwaysMaxRes = settings.getBoolean("pref_check_always_max_res",
          false);
      MediaUtils.logMessage("touchretouch", "alwaysMaxRes = " + alwaysMaxRes);
      if (alwaysMaxRes) {
        enqueueBitmap(m_up_image);
      } else {
        showResolutionDialog();
      }
      logMemoryInfo();
    }
  }

  /**
   * Options are passed as strings. The chosen index comes back through
   * DialogResolutionActivity.selectedIndex in onActivityResult.
   */
  private void showResolutionDialog() {
    Intent intent = new Intent();
    intent.setClass(this, DialogResolutionActivity.class);
    ArrayList<String> items = new ArrayList<>();
    // Builds the labels here so they match the indexes that onActivityResult maps to scales.
    CharSequence[] pass = buildResolutionOptions();
    for (CharSequence e : pass) {
      items.add(e.toString());
    }
    intent.putExtra(KEY_RESOL_ITEMS, items);
    startActivityForResult(intent, REQUEST_RESOLUTION_ACTIVITY);
  }

  /**
   * Offers the original size plus each halving whose long side stays at 640 or above, up to 1/8.
   * Example: 4000x3000 at 0 degrees gives "original (4000x3000)", medium (2000x1500) and low
   * (1000x750), since 4000/8 = 500 is below 640. Entry i always stands for the current image
   * divided by 2^i.
   */
  private CharSequence[] buildResolutionOptions() {
    int bigSide = Math.max(m_cur_image_width, m_cur_image_height);
    int qT = quarterTurns(m_orientation) % 2;
    int proposal_width, proposal_height;
    proposal_width = (qT == 1) ? m_cur_image_height : m_cur_image_width;
    proposal_height = (qT == 1) ? m_cur_image_width : m_cur_image_height;
    MediaUtils.logMessage("touchretouch", "bigSide = " + bigSide);
    MediaUtils.logMessage("touchretouch", "m_cur_image_width = "
        + m_cur_image_width + " m_cur_image_height = " + m_cur_image_height);
    // Counts the sizes (1, 1/2, 1/4, 1/8) whose long side is at least 640, with a minimum of one
    // entry.
    int num = 0;
    if (bigSide >= 640) {
      ++num;
    }
    if (ceilDivide(bigSide, 2) >= 640) {
      ++num;
    }
    if (ceilDivide(bigSide, 4) >= 640) {
      ++num;
    }
    if (ceilDivide(bigSide, 8) >= 640) {
      ++num;
    }
    if (num == 0) {
      ++num;
    }
    MediaUtils.logMessage("touchretouch", "number of proposals = " + num);
    CharSequence[] items = new CharSequence[num];
    int k = 0;
    int scale = 1;
    // After low memory the original entry is left out, and the first entry, labelled highest, is
    // the already-sampled image at scale 1.
    if (!m_lowMemory) {
      items[k++] = getString(R.string.quality_original) + " ("
          + proposal_width + "x" + proposal_height + ")";
      scale = 2;
    }
    if (ceilDivide(bigSide, scale) >= 640) {
      if (m_lowMemory) {
        items[k] = getString(R.string.quality_highest) + " ("
            + ceilDivide(proposal_width, scale) + "x"
            + ceilDivide(proposal_height, scale) + ")";
      } else {
        items[k] = getQualityLabel(ceilDivide(bigSide, scale)) + " ("
            + ceilDivide(proposal_width, scale) + "x"
            + ceilDivide(proposal_height, scale) + ")";
      }
      k++;
      scale *= 2;
    }
    if (ceilDivide(bigSide, scale) >= 640) {
      items[k] = getQualityLabel(ceilDivide(bigSide, scale)) + " ("
          + ceilDivide(proposal_width, scale) + "x"
          + ceilDivide(proposal_height, scale) + ")";
      ++k;
      scale *= 2;
    }
    if (ceilDivide(bigSide, scale) >= 640) {
      items[k] = getQualityLabel(ceilDivide(bigSide, scale)) + " ("
          + ceilDivide(proposal_width, scale) + "x"
          + ceilDivide(proposal_height, scale) + ")";
    }
    return items;
  }

  /**
   * Labels by long side: 5120 or more is highest, 2560 or more high, 1280 or more medium, 640 or
   * more low. Anything smaller returns null.
   */
  private String getQualityLabel(int v) {
    if (v >= 5120) {
      return getString(R.string.quality_highest);
    }
    if (v >= 2560) {
      return getString(R.string.quality_high);
    }
    if (v >= 1280) {
      return getString(R.string.quality_medium);
    }
    if (v >= 640) {
      return getString(R.string.quality_low);
    }
    return null;
  }

  /**
   * Enters the busy state: overlay shown, tool buttons disabled and touches ignored. It ends only
   * when the GL thread clears m_is_processed and uiUpdater sees needsUiRefresh.
   */
  final void showProgress() {
    findViewById(R.id.ProgressLayout).setVisibility(View.VISIBLE);
    m_is_processed = true;
    needsUiRefresh = true;
    disableToolButtons();
  }

  private void disableToolButtons() {
    disableButton(R.id.BtnOpenPicture);
    disableButton(R.id.BtnUndo);
    disableButton(R.id.BtnRedo);
    disableButton(R.id.BtnLasso);
    disableButton(R.id.BtnBrush);
    disableButton(R.id.BtnMove);
    disableButton(R.id.BtnErase);
    disableButton(R.id.BtnGo);
    disableButton(R.id.BtnClone);
    disableButton(R.id.BtnSave);
    disableButton(R.id.BtnClearAll);
    disableButton(R.id.BtnCloneTarget);
    disableButton(R.id.BtnCloneMode);
    disableButton(R.id.BtnCloneFlip);
    disableButton(R.id.BtnCloneMode1);
    disableButton(R.id.BtnCloneMode2);
    disableButton(R.id.BtnCloneMode3);
    disableButton(R.id.BtnCloneMode4);
    disableButton(R.id.BtnCloneMode5);
    disableButton(R.id.BtnFlipMode1);
    disableButton(R.id.BtnFlipMode2);
    disableButton(R.id.BtnFlipMode3);
    disableButton(R.id.BtnFlipMode4);
  }

  /**
   * Scale factor derived from a tooltip's text size in pixels. Example: a 24 px text size gives
   * 2.0. The zoom label and brush preview are sized with it.
   */
  private float getDensityScale() {
    float koef_zoom;
    TextView textView = ((TextView) findViewById(R.id.toolTipSave));
    float textSize = textView.getTextSize();
    koef_zoom = textSize / 12.0f;
    return koef_zoom;
  }

  /**
   * The tooltip is shown only for the toolbar button, not when this is reached from the
   * unsaved-changes dialog.
   */
  private void showSaveOptions(boolean removeButton) {
    if (removeButton) {
      showToolTip(getString(R.string.text_tool_save), R.id.toolTipSave);
    }
    startSaveActivity();
  }

  /**
   * Hides every tool panel and selects tool 3 natively, so touches then pan and zoom instead of
   * editing.
   */
  private void selectMoveTool(boolean showTip) {
    if (showTip) {
      showToolTip(getString(R.string.text_tool_move), R.id.toolTipMove);
    }
    hidePanel(PANEL_CLONE_MODES);
    hidePanel(PANEL_FLIP_MODES);
    hidePanel(PANEL_ADDED);
    uncheckButton(m_last_selected_tool);
    checkButton(R.id.BtnMove);
    m_last_selected_tool = R.id.BtnMove;
    TouchRetouchLib.SetEditTool(3, getBrushSize());
  }

  /**
   * Mode index is the button's offset from BtnCloneMode1, so BtnCloneMode3 gives 2. The current
   * flip mode is sent with it.
   */
  private void selectCloneMode(int btnId) {
    int cloneMode = btnId - R.id.BtnCloneMode1;
    hidePanel(PANEL_CLONE_MODES);
    uncheckButton(m_btn_mode_id);
    checkButton(btnId);
    m_btn_mode_id = btnId;
    setButtonIcon(R.id.BtnCloneMode, btnId);
    TouchRetouchLib.SetCloneStampType(cloneMode, m_btn_flip_id
        - R.id.BtnFlipMode1);
    MediaUtils.logMessage("touchretouch", "clone mode i = " + cloneMode + " selected");
  }

  /**
   * Mirror of selectCloneMode: it changes the flip index and keeps the current clone mode.
   */
  private void selectFlipMode(int btnId) {
    MediaUtils.logMessage("touchretouch", "Flip " + btnId + " selected");
    int flipMode = btnId - R.id.BtnFlipMode1;
    hidePanel(PANEL_FLIP_MODES);
    uncheckButton(m_btn_flip_id);
    checkButton(btnId);
    m_btn_flip_id = btnId;
    setButtonIcon(R.id.BtnCloneFlip, btnId);
    TouchRetouchLib.SetCloneStampType(m_btn_mode_id - R.id.BtnCloneMode1,
        flipMode);
    MediaUtils.logMessage("touchretouch", "flip mode i = " + flipMode + " selected");
  }

  /**
   * Static, so it uses only the static size and orientation fields. The renderer calls it on the
   * GL thread, where the native save must run.
   */
  protected static File saveImageForSharing() {

    File out_file;

    out_file = new File(MediaUtils.getShareDir(), "share_t.jpg");

    MediaUtils.logMessage("touchretouch", "Saving to folder "
        + out_file.getAbsolutePath());
    int qT = quarterTurns(m_orientation) % 2;

    int save_width, save_height;
    if (qT == 1) {
      save_width = m_cur_image_height;
      save_height = m_cur_image_width;
    } else {
      save_width = m_cur_image_width;
      save_height = m_cur_image_height;
    }
    TouchRetouchLib.SaveImage(out_file.getAbsolutePath(),
        save_width, save_height);
    return out_file;
  }

  /**
   * Re-arms the UI timer even though nothing was loaded, so the screen keeps updating.
   */
  @Override
  public final void onImageUnavailable() {
    Toast.makeText(TouchRetouchMainActivity.this, getString(R.string.text_error), Toast.LENGTH_SHORT).show();
    startRefreshTimer();
  }

  /**
   * Draws the zoom percentage into a new bitmap sized from getDensityScale. Example: a scale of 2
   * gives 240x160 pixels, a dark rounded box from (20,20) to (220,108), and 56 px white text.
   */
  protected final void drawZoomLabel(float value) {
    ImageView z_image_boxview = (ImageView) findViewById(R.id.zoomSizeImageView);
    Canvas z_canvas = new Canvas();
    float koef_zoom = getDensityScale();
    MediaUtils.logMessage("touchretouch", "we really call drawZoomValue here!!!");
    MediaUtils.logMessage("touchretouch", "koef = " + koef_zoom);
    int base_height = (int) (80.f * koef_zoom);
    double base_width = 1.5 * base_height;
    Bitmap z_bitmap = Bitmap.createBitmap((int) base_width, base_height,
        Bitmap.Config.ARGB_4444);
    z_canvas.setBitmap(z_bitmap);
    Paint border_paint = new Paint();
    border_paint.setColor(0x8f000000);
    border_paint.setStyle(Paint.Style.FILL);
    int shift = (int) (10 * koef_zoom);
    RectF border_rect = new RectF(shift, shift, (float) (base_width - shift),
        (float) (base_height * 0.8 - shift));
    float corner = 20.f * koef_zoom;
    z_canvas.drawRoundRect(border_rect, corner, corner, border_paint);
    border_paint.setStyle(Paint.Style.FILL);
    border_paint.setColor(0xffffffff);
    float textSize = 28.f * koef_zoom;
    border_paint.setTextSize(textSize);
    border_paint.setAntiAlias(true);
    border_paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    // Truncates to a whole percent, so a zoom of 0.756 shows "75%". Two-digit values start further
    // right to stay roughly centred.
    int value2 = (int) (value * 100.0f);
    if (value2 >= 100) {
      z_canvas.drawText(String.valueOf(value2) + "%", textSize, 40.f
          * koef_zoom, border_paint);
    } else {
      z_canvas.drawText(String.valueOf(value2) + "%", 35.f * koef_zoom,
          40.f * koef_zoom, border_paint);
    }
    z_image_boxview.setImageBitmap(z_bitmap);
  }

  private void showZoomPanel() {
    findViewById(R.id.ZoomSizeLayout).setVisibility(View.VISIBLE);
    m_zoom_panel_shown = true;
  }

  /**
   * The fade runs 300 ms later and only if the panel is still visible. m_zoom_panel_shown is
   * cleared at once.
   */
  private void hideZoomPanel() {
    m_zoom_panel_shown = false;
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        View zoomSizeLayout = findViewById(R.id.ZoomSizeLayout);
        if ((zoomSizeLayout.getVisibility() == View.VISIBLE)) {
          Animation animation = AnimationUtils.loadAnimation(
              TouchRetouchMainActivity.this, android.R.anim.fade_out);
          animation.setDuration(300);
          zoomSizeLayout.startAnimation(animation);
          zoomSizeLayout.setVisibility(View.INVISIBLE);
        }
      }
    }, 300);
  }

  /**
   * Draws a translucent circle with radius size*1.2 on a dark rounded square of 200 dp scaled by
   * getDensityScale. Example: at scale 2 the bitmap is 400x400 and size 50 gives a radius of 60.
   */
  private void updateBrushPreview(int size) {
    ImageView view = (ImageView) findViewById(R.id.brushSizeImageView);
    Canvas brushCanvas = new Canvas();
    float density = getDensityScale();
    int dim = (int) (200.f * density);
    Bitmap brushBitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_4444);
    brushCanvas.setBitmap(brushBitmap);
    Paint paint = new Paint();
    paint.setColor(0x8f000000);
    paint.setStyle(Paint.Style.FILL);
    int padding = (int) (13.3 * density);
    brushCanvas.drawRoundRect(new RectF(padding, padding, dim - padding, dim - padding), 50.f, 50.f,
        paint);
    paint.setColor(0xafffffff);
    paint.setStyle(Paint.Style.FILL);
    brushCanvas.drawCircle(dim / 2,dim / 2, (float) (size*1.2),
        paint);
    view.setImageBitmap(brushBitmap);
  }

  /**
   * Wires up the UI and the GL surface, initialises the native library with the screen size,
   * creates the thread hand-off queues and the staging buffer, then schedules the first picture
   * load 100 ms later.
   */
  @Override
  protected void onCreate(Bundle icicle) {
    MediaUtils.logMessage("touchretouch", "onCreate");
    super.onCreate(icicle);
    setContentView(R.layout.main_touch_retouch_activity);
    MobileAds.initialize(this, getResources().getString(R.string.admob_app_ad));

    m_thumb_opt = new BitmapFactory.Options();
    m_thumb_opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
    m_last_frame_time = System.currentTimeMillis();
    setupButton(R.id.BtnOpenPicture, true);
    setupButton(R.id.BtnUndo, true);
    setupButton(R.id.BtnRedo, true);
    setupButton(R.id.BtnLasso, true);
    setupButton(R.id.BtnBrush, true);
    setupButton(R.id.BtnMove, true);
    setupButton(R.id.BtnErase, true);
    setupButton(R.id.BtnGo, true);
    setupButton(R.id.BtnClone, true);
    setupButton(R.id.BtnSave, true);
    // The four clone sub-buttons start GONE. The clone and eraser handlers make them visible when
    // needed.
    setupButton(R.id.BtnClearAll, false);
    setupButton(R.id.BtnCloneTarget, false);
    setupButton(R.id.BtnCloneMode, false);
    setupButton(R.id.BtnCloneFlip, false);
    setupButton(R.id.BtnCloneMode1, true);
    setupButton(R.id.BtnCloneMode2, true);
    setupButton(R.id.BtnCloneMode3, true);
    setupButton(R.id.BtnCloneMode4, true);
    setupButton(R.id.BtnCloneMode5, true);
    setupButton(R.id.BtnFlipMode1, true);
    setupButton(R.id.BtnFlipMode2, true);
    setupButton(R.id.BtnFlipMode3, true);
    setupButton(R.id.BtnFlipMode4, true);
    setupButton(R.id.BtnZoomPlus, true);
    setupButton(R.id.BtnZoomMinus, true);
    hidePanel(PANEL_ADDED);
    hidePanel(PANEL_FLIP_MODES);
    hidePanel(PANEL_CLONE_MODES);
    // Default selections: first flip mode, first clone mode and the move tool. onSurfaceCreated
    // and SetCloneStampType read the offsets of these ids.
    setButtonIcon(R.id.BtnCloneFlip, R.id.BtnFlipMode1);
    setButtonIcon(R.id.BtnCloneMode, R.id.BtnCloneMode1);
    checkButton(R.id.BtnCloneMode1);
    m_btn_mode_id = R.id.BtnCloneMode1;
    checkButton(R.id.BtnFlipMode1);
    m_btn_flip_id = R.id.BtnFlipMode1;
    checkButton(R.id.BtnMove);
    m_last_selected_tool = R.id.BtnMove;
    SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
    seekBar.setOnSeekBarChangeListener(this);

    updateBrushPreview(seekBar.getProgress());

    glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
    // A translucent surface format, paired with the 8-bit alpha that EglConfigChooser requires.
    glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    glSurfaceView.setEGLContextFactory(new EglContextFactory());
    glSurfaceView.setEGLConfigChooser(new EglConfigChooser());
    glSurfaceView.setRenderer(new TouchRenderer(this));
    // Continuous rendering is what makes onDrawFrame poll the queues on every frame. With
    // on-demand rendering, queued work would wait for a redraw request.
    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    glSurfaceView.setOnTouchListener(this);

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int orientation = getWindowManager().getDefaultDisplay().getOrientation();
    MediaUtils.logMessage("touchretouch", "metrics.widthPixels = "
        + metrics.widthPixels + "metrics.heightPixels = "
        + metrics.heightPixels);
    // Converts the display size to natural-orientation width and height before passing it to init.
    switch (orientation) {
      case Surface.ROTATION_0:
      case Surface.ROTATION_180:
        m_screen_width = metrics.widthPixels;
        m_screen_height = metrics.heightPixels;
        break;
      case Surface.ROTATION_90:
      case Surface.ROTATION_270:
        m_screen_width = metrics.heightPixels;
        m_screen_height = metrics.widthPixels;

        break;
    }
    int res = TouchRetouchLib.init(m_screen_width, m_screen_height,
        orientation, Build.VERSION.SDK_INT);
    switch (res) {
      case 0:
        break;
      // A result of 1 appends "c" to the stored version name in "NewsPrefs" and sets m_isCracked.
      case 1:
        SharedPreferences sp = getSharedPreferences("NewsPrefs", 0);
        String currentVer = null;
        try {
          currentVer = getPackageManager().getPackageInfo(getPackageName(),
              0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
          e1.printStackTrace();
        }
        sp.edit().putString("appVersion", currentVer + "c").commit();
        MediaUtils.logMessage("touchretouch", "app is cracked!");
        try
        {
          Log.i("Sample Studio", "Objct Remover");
        }
        catch(Exception e)
        {
          MediaUtils.logMessage("touchretouch", "can't!");
        }

        m_isCracked = 1;
        break;
    }
    // The native undo history is kept in the app's cache directory.
    TouchRetouchLib.setUndoPath(MediaUtils.getCacheDir().getAbsolutePath());
    // The queues must exist before the render thread's first frame polls them.
    m_pending_events = new LinkedList<>();
    m_pending_bitmaps = new LinkedList<Bitmap>();
    m_pending_paths = new LinkedList<String>();
    m_pending_actions = new LinkedList<EditAction>();
    m_pending_save_results = new LinkedList<Integer>();
    m_pending_dialogs = new LinkedList<Integer>();
    MediaUtils.logMessage("touchretouch", "lined lists initialized");
    m_hasMultitouch = getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    if (!m_hasMultitouch) {
      View zoomPanel = findViewById(R.id.zoomPanel);
      zoomPanel.setVisibility(View.VISIBLE);
    }
    MediaUtils.logMessage("touchretouch", "checked multitouch");
    final TextView cloneTip = (TextView) findViewById(R.id.toolTipClone);
    // Views have their widths only after the first layout, so the limit is set then.
    cloneTip.post(new Runnable() {
      @Override
      public void run() {
        // Limits the clone tooltip to the width of one tool button.
        cloneTip.setMaxWidth(findViewById(R.id.BtnLasso).getWidth());
      }
    });

    imageLoader = new ImagePicker();
    imageLoader.attach(this);

    MediaUtils.logMessage("touchretouch", "init controls finished");

    // Holds one 512x512 tile. Every tile upload in onDrawFrame fills it again.
    m_pixel_buf = IntBuffer.allocate(512 * 512);
    MediaUtils.logMessage("touchretouch", "extra uri = "
        + getIntent().getDataString());
    // The picture source is handled after a 100 ms delay. A camera source goes straight to
    // processImage. Otherwise the intent's data URI goes to the picker, or EXTRA_STREAM when there
    // is no data URI. A URI that fails to parse ends the activity with RESULT_CANCELED.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // With PIC_TYPE_CAMERA the caller supplies the file path and orientation directly,
        // bypassing the picker.
        int pic_source = getIntent().getIntExtra("picsource", 0);
        if (pic_source == PIC_TYPE_CAMERA) {
          String path = getIntent().getStringExtra("picpath");
          String orient = getIntent().getStringExtra("picorient");
          MediaUtils.logMessage("touchretouch", "processing image from camera");
          processImage(path, orient);
          startRefreshTimer();
          return;
        }
        String uriStr = getIntent().getDataString();
        if (null == uriStr) {
          imageLoader.handlePickedUri((Uri) getIntent().getExtras()
              .get(Intent.EXTRA_STREAM));
          return;
        }
        try {
          Uri u = Uri.parse(uriStr);
          imageLoader.handlePickedUri(u);
        } catch (Exception ex) {
          Toast.makeText(TouchRetouchMainActivity.this, getString(R.string.text_error), Toast.LENGTH_SHORT).show();
          TouchRetouchMainActivity.this.setResult(Activity.RESULT_CANCELED);
          finish();
        }
      }
    }, 100);

    // Loads an interstitial ad now, and again each time one closes, so an ad is usually ready when
    // Go or Save checks isLoaded.
    interstitialAd = new InterstitialAd(this);
    interstitialAd
            .setAdUnitId(getResources().getString(R.string.admob_interstitial_ad));
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);
    interstitialAd.setAdListener(new AdListener() {

      @Override
      public void onAdClosed() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
      }
    });
  }

  /**
   * Stops the UI timer before the native resources are destroyed, so uiUpdater cannot query the
   * library afterwards.
   */
  @Override
  protected void onDestroy() {
    MediaUtils.logMessage("touchetouch", "OnDestroy");
    stopRefreshTimer();
    TouchRetouchLib.destroyResources();
    MediaUtils.logMessage("touchretouch", "super.onDestroy()");
    super.onDestroy();
  }

  /**
   * Re-reads the orientation and pressure settings each time the activity becomes visible, so
   * changes made in the settings apply on return.
   */
  @Override
  protected void onStart() {
    super.onStart();
    SharedPreferences settings = PreferenceManager
        .getDefaultSharedPreferences(this);
    boolean landscape = settings.getBoolean("pref_check_landscape_mode", true);
    if (landscape) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    MediaUtils.logMessage("touchretouch1", "Before check that is needed device");
    MediaUtils.logMessage("touchretouch1", "Support this device");
    m_pressure_sensitive = false;
    // "1" and "2" select the two pressure curves used in onTouch. "3" and any other value turn
    // pressure off, and any other value leaves m_pressure_type as it was.
    String pressType = settings.getString("pref_check_pressure_sensitive_brush", "3");
    MediaUtils.logMessage("touchretouch1", "pressType = " + pressType);
    if (pressType.equals("1")) {
      m_pressure_type = 1;
      m_pressure_sensitive = true;
    } else {
      if (pressType.equals("2")) {
        m_pressure_type = 2;
        m_pressure_sensitive = true;
      } else {
        if (pressType.equals("3")) {
          m_pressure_type = 3;
          m_pressure_sensitive = false;
        }
      }
    }
    SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar);
    View barSpace = findViewById(R.id.barSpace);
    View barSpace1 = findViewById(R.id.barSpace1);
    View brushSizeTip = findViewById(R.id.toolTipBarSpace);
    View brushSizeTip1 = findViewById(R.id.toolTipBarSpace1);
    View brushSizeTipRelative = findViewById(R.id.toolTipSeekBar);
    // With pressure on, the seek bar and its spacers give way to the alternate spacer views, since
    // the brush size then comes from pressure.
    if (m_pressure_sensitive) {
      seekbar.setVisibility(View.GONE);
      barSpace.setVisibility(View.GONE);
      barSpace1.setVisibility(View.VISIBLE);
      brushSizeTip.setVisibility(View.GONE);
      brushSizeTip1.setVisibility(View.VISIBLE);
      brushSizeTipRelative.setVisibility(View.GONE);
    } else {
      seekbar.setVisibility(View.VISIBLE);
      barSpace.setVisibility(View.INVISIBLE);
      barSpace1.setVisibility(View.GONE);
      brushSizeTip.setVisibility(View.INVISIBLE);
      brushSizeTip1.setVisibility(View.GONE);
      brushSizeTipRelative.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Managed dialogs: the activity calls this once per id and shows the cached dialog after that.
   * Anything computed here, such as titles, list items or the suggested file name, reflects the
   * state when the dialog was first shown.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog.Builder builder = null;
    switch (id) {
      case DIALOG_SELECT_OPEN_SOURCE:

        // Item 0 opens the gallery through ACTION_GET_CONTENT, and the result returns under
        // GALLERY_REQUEST_CODE. Item 1 hands over to the picker's camera flow.
        builder = new AlertDialog.Builder(this)
            .setTitle(R.string.select_open_source_title)
            .setItems(R.array.select_open_source_list,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                      intent.setType("image/*");
                      startActivityForResult(intent, GALLERY_REQUEST_CODE);
                    } else if (which == 1) {
                      imageLoader.openCamera();
                    }
                  }

                });
        return builder.create();
      case DIALOG_SELECT_SAVE:
        int qT = quarterTurns(m_orientation) % 2;
        // The size in the title is computed once, the first time this dialog is created.
        builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_save_dialog_title) +
                    " (" + ((qT == 1) ? m_cur_image_height : m_cur_image_width)+ "x" +
                        ((qT == 1) ? m_cur_image_width : m_cur_image_height) +
                        ")")
                .setItems(R.array.select_save_dialog_list,
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                              showDialog(DIALOG_ENTER_FILE_NAME);
                            } else if (which == 1) {
                              showProgress();
                              enqueueAction(new EditAction(ACTION_SEND_MAIL));
                            }
                          }
                        });
        return builder.create();
      case DIALOG_SELECT_RESOLUTION:
        MediaUtils.logMessage("touchretouch", "InitChoseResolutionDialog");
        // Item index i maps to scale 2^i, the same mapping as the REQUEST_RESOLUTION_ACTIVITY
        // branch of onActivityResult.
        builder = new AlertDialog.Builder(this)
            .setTitle(R.string.select_resolution_dialog)
            .setItems(buildResolutionOptions(),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_resolution_cancelled = false;
                    switch (which) {
                      case 0:
                        showProgress();
                        if (m_pic_type == PIC_TYPE_BMP) {
                          enqueueBitmap(m_up_image);
                        } else {
                          if (m_pic_type == PIC_TYPE_JPG) {
                            m_scale_factor = 1;
                            enqueuePath(imagePath);
                          }
                        }
                        break;
                      case 1:
                        showProgress();
                        if (m_pic_type == PIC_TYPE_BMP) {
                          // For bitmaps the sample size is multiplied, not set, so the choice is
                          // relative to any sampling already forced by low memory.
                          m_opt.inSampleSize *= 2;
                          m_up_image.recycle();
                          m_up_image = decodeSampled(imagePath, m_opt);
                          enqueueBitmap(m_up_image);
                        } else if (m_pic_type == PIC_TYPE_JPG) {
                          m_scale_factor = 2;
                          enqueuePath(imagePath);
                        }
                        break;
                      case 2:
                        showProgress();
                        if (m_pic_type == PIC_TYPE_BMP) {
                          m_opt.inSampleSize *= 4;
                          m_up_image.recycle();
                          m_up_image = decodeSampled(imagePath, m_opt);
                          enqueueBitmap(m_up_image);
                        } else if (m_pic_type == PIC_TYPE_JPG) {
                          m_scale_factor = 4;
                          enqueuePath(imagePath);
                        }
                        break;
                      case 3:
                        showProgress();
                        if (m_pic_type == PIC_TYPE_BMP) {
                          m_opt.inSampleSize *= 8;
                          m_up_image.recycle();
                          m_up_image = decodeSampled(imagePath, m_opt);
                          enqueueBitmap(m_up_image);
                        } else if (m_pic_type == PIC_TYPE_JPG) {
                          m_scale_factor = 8;
                          enqueuePath(imagePath);
                        }
                        break;
                    }
                    m_resolution_chosen = true;
                    MediaUtils.logMessage("touchretouch", "dialog resolution clicked = "
                        + which);
                  }
                })
        ;
        return builder.create();
      // "Yes" goes to the save options. "No" goes straight to choosing a new source and discards
      // the edits.
      case DIALOG_UNSAVED_CHANGES_OPEN:
        builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.text_unsaved_changes))
            .setMessage(getString(R.string.text_would_you_like_to_save))
            .setPositiveButton(getString(R.string.text_btn_yes),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    showSaveOptions(false);
                  }
                })
            .setNegativeButton(getString(R.string.text_btn_no),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    showDialog(DIALOG_SELECT_OPEN_SOURCE);
                  }
                });
        return builder.create();
      case DIALOG_UNSAVED_CHANGES_QUIT:
        builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.text_unsaved_changes))
            .setMessage(getString(R.string.text_would_you_like_to_save))
            .setPositiveButton(getString(R.string.text_btn_yes),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    showSaveOptions(false);
                  }
                })
            .setNegativeButton(getString(R.string.text_btn_no),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    stopRefreshTimer();
                    m_resolution_chosen = false;
                    // m_quit_pending tells whether this dialog was reached from the quit menu or
                    // from back, and the result code differs accordingly.
                    setResult(m_quit_pending ? RESULT_QUIT : Activity.RESULT_CANCELED);
                    finish();
                  }
                });

        return builder.create();
      case DIALOG_ERROR_CANT_SAVE:
        builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.text_error))
            .setMessage(getString(R.string.text_error_cant_save))
            .setPositiveButton(getString(R.string.text_btn_ok),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                });

        return builder.create();
      case DIALOG_FILE_ALREADY_EXISTS:
        builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.text_warning))
            .setMessage(getString(R.string.text_warning_file_exist))
            .setPositiveButton(getString(R.string.text_btn_ok),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // "OK" on the overwrite warning saves under the name already stored in
                    // imageName.
                    showProgress();
                    enqueueAction(new EditAction(ACTION_SAVE_FILE));
                  }
                })
            .setNegativeButton(getString(R.string.text_btn_cancel),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                });

        return builder.create();
      // Suggests a free name based on the current picture. The shared temporary file's name is
      // replaced with a neutral one.
      case DIALOG_ENTER_FILE_NAME:
        String fileName = findAvailableFileName(imageName);
        LayoutInflater factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(R.layout.dialog_text_entry, null);
        final EditText fileNameEdit = (EditText) textEntryView
            .findViewById(R.id.username_edit);
        String noExtension = MediaUtils.stripExtension(fileName);
        if (noExtension.contains("share_t")) {
          noExtension = "removeobject";
        }
        fileNameEdit.setText(noExtension);

        builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.select_save_dialog_title))
            .setView(textEntryView)
            .setPositiveButton(getString(R.string.text_btn_ok),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int whichButton) {
                    String name = fileNameEdit.getText().toString();
                    // A name without a dot gets ".jpg", so "photo" becomes "photo.jpg". Any name
                    // with a dot keeps its own extension.
                    if (name.lastIndexOf('.') < 0) {
                      name += ".jpg";
                    }

                    // imageName is set before queuing because the GL thread reads it when it runs
                    // ACTION_SAVE_FILE.
                    imageName = name;
                    File out_file = new File(MediaUtils.getAppDir(), name);
                    if (out_file.exists()) {
                      showDialog(DIALOG_FILE_ALREADY_EXISTS);
                    } else {
                      showProgress();
                      enqueueAction(new EditAction(ACTION_SAVE_FILE));
                    }
                  }
                });
        builder.setNegativeButton(getString(R.string.text_btn_cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {

              }
            });
        return builder.create();
      case DIALOG_BUY_FULL_VERSION:
        builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.text_not_full_version))
            .setMessage(getString(R.string.text_buy_full_version))
            .setPositiveButton(getString(R.string.text_btn_ok),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                });
        return builder.setNegativeButton(
            getString(R.string.text_btn_cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).create();
      case DIALOG_SEND_EMAIL:
        builder = new AlertDialog.Builder(this)
            .setTitle("Send email to developers")
            .setMessage(
                "We found a problem! Please press ok and send the mail we will compose")
            .setPositiveButton(getString(R.string.text_btn_yes),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgress();
                    enqueueAction(new EditAction(ACTION_SEND_MAIL));
                  }
                });
        return builder.setNegativeButton(
            getString(R.string.text_btn_no),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).create();
    }
    return null;

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu, menu);
    return true;
  }

  /**
   * Sends progress + 2 to the native side. A size whose preview radius (size*1.2) would pass 250
   * is capped at 208. Example: progress 207 gives 209, 209*1.2 = 250.8, so 208 is sent. Progress
   * 206 gives 208 unchanged.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    int brushSize = progress + 2;
      double value =  brushSize*1.2;
      if(value>250)
    {
        brushSize=208;
    }
    updateBrushPreview(brushSize);
    TouchRetouchLib.SetBrushSize(brushSize);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // GLSurfaceView must be told about resume and pause. Pausing can release the GL context, and
    // onSurfaceCreated rebuilds the native resources when it is restored.
    glSurfaceView.onResume();
    ((TableLayout) findViewById(R.id.topPanel)).setStretchAllColumns(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_quit:
        // Asks first when the native side reports unsaved changes. Otherwise the activity finishes
        // at once with RESULT_QUIT.
        if (TouchRetouchLib.NeedToSave()) {
          m_quit_pending = true;
          showDialog(DIALOG_UNSAVED_CHANGES_QUIT);
          return true;
        }
        setResult(RESULT_QUIT);
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    glSurfaceView.onPause();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // The brush-size preview is only shown for tools that paint with the brush.
    if (m_last_selected_tool != R.id.BtnClone
        && m_last_selected_tool != R.id.BtnMove) {
      findViewById(R.id.BrushSizeLayout).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (m_last_selected_tool != R.id.BtnClone
        && m_last_selected_tool != R.id.BtnMove) {
      // Set to INVISIBLE first because showBrushSizeLayout acts only on an INVISIBLE layout. It
      // then shows the preview again and fades it out after 300 ms.
      findViewById(R.id.BrushSizeLayout).setVisibility(View.INVISIBLE);
      showBrushSizeLayout();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    MediaUtils.logMessage("touchretouch", "OnConfig changed!!!");
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Posts uiUpdater to the UI thread every 200 ms, starting at once. m_timer_run makes repeated
   * calls harmless. A new Timer is built after a stop because a cancelled Timer cannot be
   * scheduled again.
   */
  public final void startRefreshTimer() {
    if (!m_timer_run) {
      if (refreshTimer == null) {
        refreshTimer = new Timer();
      }
      refreshTimer.schedule(new TimerTask() {
        @Override
        public void run() {

          runOnUiThread(uiUpdater);
        }
      }, 0, 200);
      m_timer_run = true;
    }
  }

  /**
   * Cancels the timer and drops it. The next startRefreshTimer creates a new one.
   */
  public final void stopRefreshTimer() {
    if (m_timer_run) {
      if (refreshTimer != null) {
        refreshTimer.cancel();
        refreshTimer.purge();
        refreshTimer = null;
        m_timer_run = false;
      }

    }
  }

  /**
   * Handles results of the gallery, camera, resolution and save pickers. A non-OK gallery or
   * camera result, or an unknown request, only leaves the busy state.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      case GALLERY_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK) {
          stopRefreshTimer();
          imageLoader.handlePickedUri(data.getData());
        } else {
          m_is_processed = false;
        }
        break;
      case CAMERA_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK) {
          stopRefreshTimer();
          imageLoader.handleActivityResult(data);
        } else {
          m_is_processed = false;
        }
        break;
      case REQUEST_RESOLUTION_ACTIVITY:
        if (resultCode == Activity.RESULT_OK) {
          // The picker returns its choice through a static field, not through the result intent.
          // Index i means scale 2^i, as in buildResolutionOptions.
          int resol = DialogResolutionActivity.selectedIndex;
          m_resolution_cancelled = false;

          switch (resol) {
            case 0:
              showProgress();
              if (m_pic_type == PIC_TYPE_BMP) {
                enqueueBitmap(m_up_image);
              } else {
                if (m_pic_type == PIC_TYPE_JPG) {
                  m_scale_factor = 1;
                  enqueuePath(imagePath);
                }
              }
              break;
            case 1:
              showProgress();
              if (m_pic_type == PIC_TYPE_BMP) {
                m_opt.inSampleSize *= 2;
                m_up_image.recycle();
                m_up_image = decodeSampled(imagePath, m_opt);
                enqueueBitmap(m_up_image);
              } else {
                if (m_pic_type == PIC_TYPE_JPG) {
                  m_scale_factor = 2;
                  enqueuePath(imagePath);
                }
              }
              break;
            case 2:
              showProgress();
              if (m_pic_type == PIC_TYPE_BMP) {
                m_opt.inSampleSize *= 4;
                m_up_image.recycle();
                m_up_image = decodeSampled(imagePath, m_opt);
                enqueueBitmap(m_up_image);
              } else {
                if (m_pic_type == PIC_TYPE_JPG) {
                  m_scale_factor = 4;
                  enqueuePath(imagePath);
                }
              }
              break;
            case 3:
              showProgress();
              if (m_pic_type == PIC_TYPE_BMP) {
                m_opt.inSampleSize *= 8;
                m_up_image.recycle();
                m_up_image = decodeSampled(imagePath, m_opt);
                enqueueBitmap(m_up_image);
              } else {
                if (m_pic_type == PIC_TYPE_JPG) {
                  m_scale_factor = 8;
                  enqueuePath(imagePath);
                }
              }
              break;

          }
          m_resolution_chosen = true;
          MediaUtils.logMessage("touchretouch", "dialog resolution clicked = " + resol);
        } else if (m_resolution_cancelled) {
          m_is_processed = false;
          setResult(Activity.RESULT_CANCELED);
          finish();
        } else {
          if (m_resolution_chosen) {
            m_is_processed = false;
          } else {
            m_is_processed = false;
            setResult(Activity.RESULT_CANCELED);
            finish();
          }
        }
        break;
      case REQUEST_SAVE_ACTIVITY:
        if (resultCode == Activity.RESULT_OK) {
          int save_type = DialogSaveSendActivity.selectedIndex;
          switch (save_type) {
            case 0:
              showDialog(DIALOG_ENTER_FILE_NAME);
              break;
            case 1:

              showProgress();
              enqueueAction(new EditAction(ACTION_SEND_MAIL));
              break;
          }
        }
        break;
      default:
        m_is_processed = false;
    }
  }

  /**
   * Touches are dropped while work is queued. Otherwise each pointer of an accepted action is
   * queued for the GL thread. Returning true consumes every event, including dropped ones.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (m_is_processed) {
      return true;
    }

    // Only these action codes are forwarded. A third or later pointer going down or up produces
    // other codes, and those events are skipped.
    if ((event.getAction() == MotionEvent.ACTION_DOWN)
        || (event.getAction() == MotionEvent.ACTION_MOVE)
        || (event.getAction() == MotionEvent.ACTION_UP)
        || (event.getAction() == MotionEvent.ACTION_CANCEL)
        || (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
        || (event.getAction() == MotionEvent.ACTION_POINTER_2_UP)
        || (event.getAction() == MotionEvent.ACTION_POINTER_1_UP)
        || (event.getAction() == MotionEvent.ACTION_POINTER_1_DOWN)) {
      // A change to two pointers shows the zoom panel for pinch zoom, and a change back to one
      // schedules its fade.
      int points_count = event.getPointerCount();
      if (m_pointer_count != points_count) {
        if (points_count == 2) {
          showZoomPanel();
        }
        if (points_count == 1) {
          hideZoomPanel();
        }

        m_pointer_count = points_count;
      }
      // Each pointer is queued with the event's shared action code and truncated integer
      // coordinates.
      for (int i = 0; i < points_count; ++i) {
        enqueueTouchEvent(new TouchEvent(event.getPointerId(i), event
            .getAction(), (int) event.getX(i), (int) event.getY(i)));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // The brush size is set directly on the UI thread, before the GL thread forwards this
          // down event. Type 1 example: pressure 0.2 → 0.11 → 0.33 → 46, with at most 67. Type 2
          // example: pressure 1.0 → 0.5 → 70, with at least 6.
          if (m_pressure_sensitive) {
            int brshval = MIN_BRUSH_SIZE;
            float pressure = ModifierFactory.of(event).event.getPressure();
            if (m_pressure_type == 1) {
              pressure = (float) (pressure > 0.25 ? 0.25 : pressure);
              pressure = (float) (pressure >= 0.09 ? pressure - 0.09
                  : pressure);
              pressure *= 3;
              brshval = (int) (pressure * MIN_BRUSH_SIZE);
            } else {
              if (m_pressure_type == 2) {
                pressure = (float) (pressure < 0.09 ? 0.09 : pressure);
                pressure *= 0.5;
                brshval = (int) (pressure * MIN_BRUSH_SIZE);
              }
            }
            TouchRetouchLib.SetBrushSize(brshval);
          }
        }
        // Dragging into the strip just above the bottom panels closes the added panel. Example:
        // display height 1920, bottom panel 150 and added panel 120 give a threshold of 1635, so a
        // move at y = 1650 hides it.
        if (MotionEvent.ACTION_MOVE == event.getAction()
            && (isAddedPanelVisible())
            && (((int) event.getY(i)) > getResources().getDisplayMetrics().heightPixels
            - (findViewById(R.id.bottomPanel).getHeight() + (findViewById(R.id.addedPanel).getHeight())) - 15)) {
          hidePanel(PANEL_ADDED);
        }
        if ((event.getAction() == MotionEvent.ACTION_UP)
            || (event.getAction() == MotionEvent.ACTION_POINTER_1_UP)
            || (event.getAction() == MotionEvent.ACTION_POINTER_2_UP)) {

          // A finger lift within 500 ms of the previous lift counts as a double tap and flashes
          // the zoom percentage.
          if (System.currentTimeMillis() - m_tapTime < 500) {
            showZoomPanel();
            drawZoomLabel(TouchRetouchLib.GetZoom());
            hideZoomPanel();
          }
          m_tapTime = System.currentTimeMillis();
        }
      }
    }
    return true;
  }

  /**
   * Back is refused while work is queued and asks before discarding unsaved changes. Otherwise the
   * timer stops and the activity finishes with RESULT_CANCELED.
   */
  @Override
  public void onBackPressed() {
    if (m_is_processed) {
      Toast.makeText(TouchRetouchMainActivity.this, getString(R.string.text_processing_image), Toast.LENGTH_SHORT).show();
      return;
    }
    if (TouchRetouchLib.NeedToSave()) {
      showDialog(DIALOG_UNSAVED_CHANGES_QUIT);
      return;
    }
    MediaUtils.logMessage("touchretouch", "stopping timer");
    stopRefreshTimer();
    m_resolution_chosen = false;
    setResult(Activity.RESULT_CANCELED);
    finish();
    return;
  }

  @Override
  public void onClick(View v) {
    // Buttons are told apart by comparing the clicked view with each looked-up view, in this fixed
    // order.
    if (v == findViewById(R.id.BtnOpenPicture)) {
      if (TouchRetouchLib.NeedToSave()) {
        showDialog(DIALOG_UNSAVED_CHANGES_OPEN);

      } else {
        showDialog(DIALOG_SELECT_OPEN_SOURCE);
      }
    } else if (v == findViewById(R.id.BtnUndo)) {
      showProgress();
      enqueueAction(new EditAction(ACTION_UNDO));
    } else if (v == findViewById(R.id.BtnRedo)) {
      showProgress();
      enqueueAction(new EditAction(ACTION_REDO));
    } else if (v == findViewById(R.id.BtnLasso)) {
      showToolTip(getString(R.string.text_tool_lasso), R.id.toolTipLasso);
      hidePanel(PANEL_ADDED);
      hidePanel(PANEL_CLONE_MODES);
      hidePanel(PANEL_FLIP_MODES);
      uncheckButton(m_last_selected_tool);
      checkButton(R.id.BtnLasso);
      m_last_selected_tool = R.id.BtnLasso;
      TouchRetouchLib.SetEditTool(0, getBrushSize());
    } else if (v == findViewById(R.id.BtnBrush)) {
      showToolTip(getString(R.string.text_tool_brush), R.id.toolTipBrush);
      hidePanel(PANEL_CLONE_MODES);
      hidePanel(PANEL_FLIP_MODES);
      // A second tap on the brush while its panel is open closes the panel. Coming from another
      // tool opens it with the clone-only buttons hidden.
      boolean showPanel = true;
      if (isAddedPanelVisible()) {
        showPanel = (m_selected_tool_mode != 1);
      }
      if (showPanel) {
        hideCloneButtons();
        showPanel(PANEL_ADDED);
        m_selected_tool_mode = 1;
      } else {
        hidePanel(PANEL_ADDED);
      }
      uncheckButton(m_last_selected_tool);
      checkButton(R.id.BtnBrush);
      m_last_selected_tool = R.id.BtnBrush;
      TouchRetouchLib.SetEditTool(1, getBrushSize());
      showBrushSizeLayout();
    } else if (v == findViewById(R.id.BtnMove)) {
      selectMoveTool(true);
    } else if (v == findViewById(R.id.BtnErase)) {
      showToolTip(getString(R.string.text_tool_eraser), R.id.toolTipEraser);
      hidePanel(PANEL_CLONE_MODES);
      hidePanel(PANEL_FLIP_MODES);
      boolean showPanel = true;
      if (isAddedPanelVisible()) {
        showPanel = (m_selected_tool_mode != 2);
      }
      if (showPanel) {
        hideCloneButtons();
        showPanel(PANEL_ADDED);
        m_selected_tool_mode = 2;
      } else {
        hidePanel(PANEL_ADDED);
      }
      // The eraser alone shows Clear All in the added panel.
      findViewById(R.id.BtnClearAll).setVisibility(View.VISIBLE);
      uncheckButton(m_last_selected_tool);
      checkButton(R.id.BtnErase);
      m_last_selected_tool = R.id.BtnErase;
      TouchRetouchLib.SetEditTool(2, getBrushSize());
      showBrushSizeLayout();
    } else if (v == findViewById(R.id.BtnGo)) {
      // Shows an interstitial first when one is loaded. Processing only starts if the native side
      // reports a selection, and the tool then switches back to move.
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
      }
      hidePanel(PANEL_ADDED);
      hidePanel(PANEL_CLONE_MODES);
      hidePanel(PANEL_FLIP_MODES);
      showToolTip(getString(R.string.text_tool_go), R.id.toolTipGo);
      if (TouchRetouchLib.CheckSmthWasSelected()) {
        showProgress();
        enqueueAction(new EditAction(ACTION_PROCESS));
        selectMoveTool(false);
      }
    } else if (v == findViewById(R.id.BtnClone)) {
      showToolTip(getString(R.string.text_tool_clone), R.id.toolTipClone);
      hidePanel(PANEL_FLIP_MODES);
      hidePanel(PANEL_CLONE_MODES);
      // Clone shows the target, mode and flip buttons. Their tooltips are INVISIBLE rather than
      // GONE, so they keep their space.
      hideCloneButtons();
      findViewById(R.id.toolTipTarget).setVisibility(View.INVISIBLE);
      findViewById(R.id.toolTipCloneBrushMode).setVisibility(View.INVISIBLE);
      findViewById(R.id.toolTipCloneFlipMode).setVisibility(View.INVISIBLE);

      showPanel(PANEL_ADDED);
      findViewById(R.id.BtnCloneTarget).setVisibility(View.VISIBLE);
      findViewById(R.id.BtnCloneMode).setVisibility(View.VISIBLE);
      findViewById(R.id.BtnCloneFlip).setVisibility(View.VISIBLE);
      uncheckButton(m_last_selected_tool);
      checkButton(R.id.BtnClone);
      m_last_selected_tool = R.id.BtnClone;
      m_selected_tool_mode = 3;
      TouchRetouchLib.SetEditTool(5, getBrushSize());
    } else if (v == findViewById(R.id.BtnSave)) {
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
      }

      showSaveOptions(true);
    } else if (v == findViewById(R.id.BtnClearAll)) {
      showToolTip(getString(R.string.text_tool_erase_all),
          R.id.toolTipClearAll);
      showProgress();
      enqueueAction(new EditAction(ACTION_CLEAR_ALL));
    } else if (v == findViewById(R.id.BtnCloneTarget)) {
      showToolTip(getString(R.string.text_tool_clone_source),
          R.id.toolTipTarget);
      hidePanel(PANEL_FLIP_MODES);
      hidePanel(PANEL_CLONE_MODES);
      // Re-selects tool 5 natively, the same code as the clone tool itself, with the raw seek bar
      // progress.
      TouchRetouchLib.SetEditTool(5,
          ((SeekBar) findViewById(R.id.seekBar)).getProgress());
    } else if (v == findViewById(R.id.BtnCloneMode)) {
      showToolTip(getString(R.string.text_tool_clone_brush_mode),
          R.id.toolTipCloneBrushMode);
      hidePanel(PANEL_FLIP_MODES);
      showPanel(PANEL_CLONE_MODES);
    } else if (v == findViewById(R.id.BtnCloneFlip)) {
      showToolTip(getString(R.string.text_tool_clone_flip_mode),
          R.id.toolTipCloneFlipMode);
      hidePanel(PANEL_CLONE_MODES);
      showPanel(PANEL_FLIP_MODES);
    } else if (v == findViewById(R.id.BtnCloneMode1)) {
      selectCloneMode(R.id.BtnCloneMode1);
    } else if (v == findViewById(R.id.BtnCloneMode2)) {
      selectCloneMode(R.id.BtnCloneMode2);
    } else if (v == findViewById(R.id.BtnCloneMode3)) {
      selectCloneMode(R.id.BtnCloneMode3);
    } else if (v == findViewById(R.id.BtnCloneMode4)) {
      selectCloneMode(R.id.BtnCloneMode4);
    } else if (v == findViewById(R.id.BtnCloneMode5)) {
      selectCloneMode(R.id.BtnCloneMode5);
    } else if (v == findViewById(R.id.BtnFlipMode1)) {
      selectFlipMode(R.id.BtnFlipMode1);
    } else if (v == findViewById(R.id.BtnFlipMode2)) {
      selectFlipMode(R.id.BtnFlipMode2);
    } else if (v == findViewById(R.id.BtnFlipMode3)) {
      selectFlipMode(R.id.BtnFlipMode3);
    } else if (v == findViewById(R.id.BtnFlipMode4)) {
      selectFlipMode(R.id.BtnFlipMode4);
    } else if (v == findViewById(R.id.BtnZoomPlus)) {
      zoomPicture(true);
    } else if (v == findViewById(R.id.BtnZoomMinus)) {
      zoomPicture(false);
    }
  }

  // === UpdateUI ===
  private Runnable uiUpdater = new Runnable() {
    // Last panel-visibility value from the native side. Animations run only when it changes, and
    // since it starts at 0, the first non-zero value slides the toolbars in.
    private int lastPanelsVisible;
    @Override
    public void run() {
      // Nothing is updated while work is queued. That includes the save-result and dialog queues,
      // which are drained only after the work finishes.
      if (m_is_processed) {
        return;
      }
      if (m_image_loaded) {
        float tmp_zoom = TouchRetouchLib.GetZoom();
        if (m_cur_zoom != tmp_zoom) {
          m_cur_zoom = tmp_zoom;
          drawZoomLabel(m_cur_zoom);
        }
      }
      if (!m_is_processed) {
        // Re-enables every tool button once per busy period. The undo and redo states below then
        // override the blanket enable.
        if (needsUiRefresh) {
          enableButton(R.id.BtnOpenPicture);
          enableButton(R.id.BtnUndo);
          enableButton(R.id.BtnRedo);
          enableButton(R.id.BtnLasso);
          enableButton(R.id.BtnBrush);
          enableButton(R.id.BtnMove);
          enableButton(R.id.BtnErase);
          enableButton(R.id.BtnGo);
          enableButton(R.id.BtnClone);
          enableButton(R.id.BtnSave);
          enableButton(R.id.BtnClearAll);
          enableButton(R.id.BtnCloneTarget);
          enableButton(R.id.BtnCloneMode);
          enableButton(R.id.BtnCloneFlip);
          enableButton(R.id.BtnCloneMode1);
          enableButton(R.id.BtnCloneMode2);
          enableButton(R.id.BtnCloneMode3);
          enableButton(R.id.BtnCloneMode4);
          enableButton(R.id.BtnCloneMode5);
          enableButton(R.id.BtnFlipMode1);
          enableButton(R.id.BtnFlipMode2);
          enableButton(R.id.BtnFlipMode3);
          enableButton(R.id.BtnFlipMode4);
          findViewById(R.id.ProgressLayout).setVisibility(View.INVISIBLE);
          needsUiRefresh = false;
        }
      }
      if (m_image_loaded) {
        int undo_state = TouchRetouchLib.getUndoState();
        int redo_state = TouchRetouchLib.getRedoState();
        findViewById(R.id.BtnUndo).setEnabled(undo_state != 0);
        findViewById(R.id.BtnRedo).setEnabled(redo_state != 0);
      }
      SharedPreferences settings = PreferenceManager
          .getDefaultSharedPreferences(TouchRetouchMainActivity.this);
      boolean hideToolbars = settings.getBoolean(
          "pref_check_hide_toolbars", true);
      if (m_image_loaded) {
        if (hideToolbars) {
          // The toolbars slide out and back in on changes reported by the native side. Flip and
          // clone mode panels are hidden on every change.
          int panelsVisible = TouchRetouchLib.getPanelsVisible();
          if (panelsVisible != lastPanelsVisible) {
            lastPanelsVisible = panelsVisible;
            boolean isPanelsVisible = (panelsVisible != 0);
            View topPanel = findViewById(R.id.topPanel);
            View bottomPanel = findViewById(R.id.bottomPanel);
            View zoomPanel = findViewById(R.id.zoomPanel);
            View addPanel = findViewById(R.id.addedPanel);
            View flipModePanel = findViewById(R.id.flipModePanel);
            View cloneModePanel = findViewById(R.id.cloneModePanel);
            flipModePanel.setVisibility(View.INVISIBLE);
            cloneModePanel.setVisibility(View.INVISIBLE);
            if (isPanelsVisible) {
              topPanel.setVisibility(View.VISIBLE);
              bottomPanel.setVisibility(View.VISIBLE);
              Animation a = new TranslateAnimation(
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, -1.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f);
              Animation b = new TranslateAnimation(
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 1.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f);
              a.setDuration(300);
              b.setDuration(300);
              topPanel.startAnimation(a);
              bottomPanel.startAnimation(b);
              // Restores the clone panel that was hidden with the toolbars and plays the same
              // slide-up animation.
              if (m_added_panel_pending) {
                addPanel.startAnimation(b);
                addPanel.setVisibility(View.VISIBLE);
                m_added_panel_pending = false;
              }
              if (!m_hasMultitouch) {
                Animation c = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
                c.setDuration(300);
                zoomPanel.setVisibility(View.VISIBLE);
                zoomPanel.startAnimation(c);
              }
            } else {
              Animation a = new TranslateAnimation(
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, -1.0f);
              Animation b = new TranslateAnimation(
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 1.0f);
              a.setDuration(300);
              b.setDuration(300);
              topPanel.startAnimation(a);
              bottomPanel.startAnimation(b);
              // Only the clone tool remembers that the added panel was open. With other tools it
              // stays hidden when the toolbars return.
              if (m_last_selected_tool == R.id.BtnClone) {
                m_added_panel_pending = true;
                addPanel.startAnimation(b);
              }
              topPanel.setVisibility(View.INVISIBLE);
              bottomPanel.setVisibility(View.INVISIBLE);
              addPanel.setVisibility(View.INVISIBLE);
              if (!m_hasMultitouch) {
                Animation c = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
                c.setDuration(300);
                zoomPanel.startAnimation(c);
                zoomPanel.setVisibility(View.INVISIBLE);
              }
            }
          }
        }
      }
      // One toast for each successful save queued by the GL thread.
      while (pollSaveResult() != null) {
        Toast.makeText(TouchRetouchMainActivity.this, getString(R.string.text_save_file_successfully), Toast.LENGTH_SHORT).show();
      }
      // Each failed processing attempt queues one entry. Because the dialog is managed, repeated
      // calls show the same dialog.
      while (pollDialog() != null) {
        showDialog(DIALOG_BUY_FULL_VERSION);
      }
    }
  };

  /**
   * One queued edit request for the GL thread. m_type holds an ACTION_ constant.
   */
  public final class EditAction {

    public int m_type = 0;

    public EditAction(int type) {
      m_type = type;
    }

  }

  /**
   * A snapshot of one pointer from a MotionEvent. The values are copied because the event object
   * is not used after onTouch returns, and the GL thread reads them later.
   */
  public final class TouchEvent {

    public int pointerId;
    public int action;
    public int x;
    public int y;

    public TouchEvent(int pointerId, int action, int x, int y) {
      this.pointerId = pointerId;
      this.action = action;
      this.x = x;
      this.y = y;
    }

  }

}
