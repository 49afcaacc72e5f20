/*
 * Drives BrushActivity with the very intent the editor sends, tapping points given in bitmap
 * pixels and checking the preview's pixels and the result intent. Its parallel arrays give each
 * stamp's x, y, brush asset and layer style. Each test covers one control: the style spinner, the
 * brush strip and category dialog, remove mode, undo and reset.
 */
package com.bradano.coolphotoinstant;

import static com.bradano.coolphotoinstant.TestScreens.idle;
import static com.bradano.coolphotoinstant.TestScreens.latestAlert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class BrushActivityTest {
    private Intent start;
    private BrushActivity brush;
    private ImageView photo;

    /** Opens the brush screen from the editor's brush button on a 500x500 picture. */
    @Before
    public void openFromEditor() throws Exception {
        MainActivity editor = TestScreens.pickUncropped(TestScreens.openEditor(), TestScreens.quarters(500, 500));
        editor.findViewById(R.id.brushBtn).performClick();
        idle();
        // The editor's intent is kept so open() can rebuild the screen from it with extras
        // changed, as previewShowsEditorColourMix does.
        start = shadowOf(editor).getNextStartedActivityForResult().intent;
        open();
    }

    private void open() {
        brush = Robolectric.buildActivity(BrushActivity.class, start).setup().get();
        photo = brush.findViewById(R.id.brushImageView);
    }

    /** Touches the photo at a point of its bitmap. */
    private void touch(float x, float y) {
        float[] point = {x, y};
        // Mapping through the image matrix turns a bitmap point into view coordinates, so tests
        // work in picture pixels however the ImageView scales; only ACTION_DOWN is sent, so each
        // call is one tap.
        photo.getImageMatrix().mapPoints(point);
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    }

    private int pixel(int x, int y) {
        return TestScreens.shown(photo).getPixel(x, y);
    }

    private Intent done() {
        brush.findViewById(R.id.doneBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(brush).getResultCode());
        return shadowOf(brush).getResultIntent();
    }

    @Test
    public void touchStampsSelectedBrushWithSpinnerStyleAndDoneReturnsStamps() {
        // A pixel 100 away is sampled too, to show the stamp changes only its neighbourhood.
        int before = pixel(200, 200), away = pixel(300, 200);
        touch(200, 200);
        assertNotEquals(before, pixel(200, 200));
        assertEquals(away, pixel(300, 200));
        ((Spinner) brush.findViewById(R.id.brushSpinner)).setSelection(5);
        // Index 5 of the spinner is "normal"; the first stamp keeps "screen", so the style is
        // stored with each stamp when it is made.
        touch(300, 300);

        Intent result = done();
        assertArrayEquals(new float[] {200, 300}, result.getFloatArrayExtra("array x"), 0.5f);
        assertArrayEquals(new float[] {200, 300}, result.getFloatArrayExtra("array Y"), 0.5f);
        assertArrayEquals(new String[] {"brush/01/big/01.png", "brush/01/big/01.png"}, result.getStringArrayExtra("array brush"));
        assertArrayEquals(new String[] {"screen", "normal"}, result.getStringArrayExtra("layerStyle"));
    }

    @Test
    public void previewShowsEditorColourMix() {
        // A red extra of 0 must show as no red in the preview, so the preview applies the editor's
        // colour mix.
        start.putExtra("red", 0);
        open();
        assertEquals(0, Color.red(pixel(100, 100)));
    }

    @Test
    public void stampsStayInsideThePhotoAndStopAt45() {
        // (-2, 100) and (100, 502) lie outside the 500 x 500 picture and are dropped, (500, 500)
        // becomes the first stamp, and of the next 50 taps only 44 fit under the limit of 45.
        touch(-2, 100);
        touch(100, 502);
        touch(500, 500);
        for (int i = 0; i < 50; i++) {
            touch(10 + i, 20);
        }
        float[] x = done().getFloatArrayExtra("array x");
        assertEquals(45, x.length);
        assertEquals(500, x[0], 0.5f);
    }

    @Test
    public void brushStripAndCategoryChooseTheStamp() {
        // The list view's first child is its row of item views; clicking the second item's image
        // gives it a light grey background and clears the first.
        ViewGroup strip = (ViewGroup) ((ViewGroup) brush.findViewById(R.id.brushListView)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.itemImageView).performClick();
        ImageView second = strip.getChildAt(1).findViewById(R.id.itemImageView);
        assertEquals(Color.LTGRAY, ((ColorDrawable) second.getBackground()).getColor());
        ImageView first = strip.getChildAt(0).findViewById(R.id.itemImageView);
        assertNotEquals(Color.LTGRAY, ((ColorDrawable) first.getBackground()).getColor());
        touch(100, 100);

        brush.findViewById(R.id.brusCategoryBtn).performClick();
        GridView categories = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // The dialog's category order is not fixed, so the index of "02" is looked up; choosing it
        // sets the spinner to "overlay" and keeps brush 02 selected, as the second stamp's path
        // shows.
        int second_category = "02".equals(((GridItem) categories.getAdapter().getItem(0)).text) ? 0 : 1;
        categories.performItemClick(null, second_category, 0);
        assertEquals("overlay", ((Spinner) brush.findViewById(R.id.brushSpinner)).getSelectedItem());
        touch(200, 200);

        Intent result = done();
        assertArrayEquals(new String[] {"brush/01/big/02.png", "brush/02/big/02.png"}, result.getStringArrayExtra("array brush"));
        assertArrayEquals(new String[] {"screen", "overlay"}, result.getStringArrayExtra("layerStyle"));
    }

    @Test
    public void removeModeShowsDeleteSignsAndErasesWithin60() {
        // Stamps at offsets (0, 0), (60, 60) and (61, 0) from the erase point: only the last
        // survives, so erasing reaches 60 pixels on each axis, inclusive.
        touch(100, 100);
        touch(160, 160);
        touch(161, 100);
        int stamped = pixel(100, 100);
        brush.findViewById(R.id.brusDelBtn).performClick();
        assertNotEquals(stamped, pixel(100, 100));

        touch(100, 100);
        assertArrayEquals(new float[] {161}, done().getFloatArrayExtra("array x"), 0.5f);
    }

    @Test
    public void undoDropsLastStampOrRestoresErased() {
        // Trace: the first undo drops (300, 300); (100, 100) is erased in remove mode; plus
        // returns to stamping for (400, 400), which is erased and then restored by the last undo.
        touch(100, 100);
        touch(300, 300);
        brush.findViewById(R.id.undoBtn).performClick();
        brush.findViewById(R.id.brusDelBtn).performClick();
        touch(100, 100);
        brush.findViewById(R.id.brusPlusBtn).performClick();
        touch(400, 400);
        brush.findViewById(R.id.brusDelBtn).performClick();
        touch(400, 400);
        brush.findViewById(R.id.undoBtn).performClick();
        assertArrayEquals(new float[] {400}, done().getFloatArrayExtra("array x"), 0.5f);
    }

    @Test
    public void resetClearsEveryStampAfterYes() {
        touch(100, 100);
        int stamped = pixel(100, 100);
        brush.findViewById(R.id.resetBtn).performClick();
        AlertDialog confirm = latestAlert();
        assertEquals(brush.getString(R.string.reset_brush_confirm), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(stamped, pixel(100, 100));

        brush.findViewById(R.id.resetBtn).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Yes removes every stamp, bringing back the picture's top-left colour, and with no stamps
        // the x array is left out of the result.
        TestScreens.assertColour(TestScreens.TOP_LEFT, pixel(100, 100));
        assertNull(done().getFloatArrayExtra("array x"));
    }
}
