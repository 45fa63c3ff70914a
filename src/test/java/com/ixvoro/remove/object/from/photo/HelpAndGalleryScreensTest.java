/*
 * Drives four screens through Robolectric and checks what each one shows or starts. It covers the
 * help screen's multitouch rows against the device feature, the creations grid and the pager it
 * opens, the support dialog's result, and the modifier factory's null check. Most assertions read
 * the intents that the shadow activity records instead of running real screens.
 */
package com.ixvoro.remove.object.from.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.advasoft.touchretouch.TouchRetouchLib;
import com.ixvoro.remove.object.from.photo.gallery.GalleryFullImage;
import com.ixvoro.remove.object.from.photo.gallery.MyCreation;
import com.renrolin.modifiers.ModifierFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The help screens, the support dialog, my creations with its full-screen pager, and the modifiers. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndGalleryScreensTest {
    /**
     * The help rows that should appear only when the device reports multitouch.
     */
    private static final int[] MULTITOUCH_HELP = {R.id.TwoFingerMoveTitle, R.id.TwoFingerMoveText, R.id.PinchTitle, R.id.PinchText};

    /**
     * Sets the package manager's multitouch feature; the test builds a new help screen after each
     * change, because it relies on the rows being set when the screen is created.
     */
    private static void multitouch(boolean has) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, has);
    }

    @Test
    public void helpHidesMultitouchHelpWithoutMultitouchAndMailsTheApkIdOnLongPress() {
        multitouch(false);
        Activity help = Robolectric.setupActivity(HelpTouchesActivity.class);
        for (int id : MULTITOUCH_HELP) {
            assertEquals(View.GONE, help.findViewById(id).getVisibility());
        }
        multitouch(true);
        help = Robolectric.setupActivity(HelpTouchesActivity.class);
        for (int id : MULTITOUCH_HELP) {
            assertEquals(View.VISIBLE, help.findViewById(id).getVisibility());
        }
        // A long press on the first title opens a chooser whose wrapped mail carries the engine's
        // APK id in its text.
        help.findViewById(R.id.TwoFingerMoveTitle).performLongClick();
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("test id = " + TouchRetouchLib.GetApkId(), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void creationsListTheSavedPicturesAndOpenTheTappedOneFullScreen() throws Exception {
        // No pictures exist yet, so the screen shows its empty text and hides the grid.
        ActivityController<MyCreation> controller = Robolectric.buildActivity(MyCreation.class).setup();
        MyCreation creations = controller.get();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.text_view).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.gallery_recycler_view).getVisibility());

        // Writes pictures 40, 50 and 60 pixels wide into the folder the grid lists; the differing
        // widths later tell which picture a page shows.
        for (int width = 40; width <= 60; width += 10) {
            TouchRetouchMainActivityTest.picture("touchretouch/" + width + ".jpg", width, 30, Bitmap.CompressFormat.JPEG);
        }
        // A subfolder in the same place, which must not become a tile.
        new File(MediaUtils.getAppDir(), ".temp").mkdir();
        // Runs the screen back through restart and resume so that it lists the folder again, now
        // with the new pictures.
        controller.pause().stop().restart().start().resume();
        RecyclerView grid = (RecyclerView) creations.findViewById(R.id.gallery_recycler_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // A RecyclerView adds its item views only during layout, so the grid is measured and laid
        // out at 480 by 800 before its children are counted.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals(3, grid.getChildCount());
        ImageView second = (ImageView) grid.getChildAt(1).findViewById(R.id.gallery_recycler_image);
        Bitmap tapped = ((BitmapDrawable) second.getDrawable()).getBitmap();
        grid.getChildAt(1).performClick();

        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));
        GalleryFullImage full = Robolectric.buildActivity(GalleryFullImage.class, open).setup().get();
        ViewPager pager = (ViewPager) full.findViewById(R.id.gallery_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView page = null;
        // ViewPager also keeps neighbouring pages as children; the page on screen is the child
        // whose left edge equals the current scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (ImageView) pager.getChildAt(i);
            }
        }
        // Equal widths tie the page to the tapped tile, the middle one of the three.
        assertEquals(tapped.getWidth(), ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void iconsMeaningOpensAndTheSupportDialogReportsTheTappedItem() {
        Activity icons = Robolectric.setupActivity(IconsMeaningActivity.class);
        assertTrue(icons.findViewById(android.R.id.content).isShown());

        // The dialog lists the strings passed as "resol_items"; tapping row 1 stores 1 in the
        // static selectedIndex, returns RESULT_OK and closes the dialog.
        ArrayList<String> items = new ArrayList<String>(Arrays.asList("mail", "site"));
        DialogSupportActivity support = Robolectric.buildActivity(DialogSupportActivity.class,
                new Intent().putStringArrayListExtra("resol_items", items)).setup().get();
        ListView list = (ListView) support.findViewById(R.id.resol_list);
        assertEquals("site", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        assertEquals(1, DialogSupportActivity.selectedIndex);
        assertEquals(Activity.RESULT_OK, shadowOf(support).getResultCode());
        assertTrue(support.isFinishing());
    }

    /**
     * ModifierFactory.of must reject a null event with IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void modifiersRefuseANullEvent() {
        ModifierFactory.of((MotionEvent) null);
    }
}
