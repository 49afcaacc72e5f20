/*
 * Drives the crop screen that the editor opens after an 800x400 four-colour picture is picked,
 * using touch drags to move and resize the crop frame. The save or cancel button sets the crop
 * screen's result, and the saved file is read back from the path in the intent's "image-path"
 * extra. The same intent and result code are then handed to the editor, whose main image view is
 * read after a pause/resume. Setup runs before each test, so every test starts with a newly picked
 * picture and a fresh crop screen.
 */
package com.bradano.coolphotoinstant;

import static com.bradano.coolphotoinstant.TestScreens.TOP_LEFT;
import static com.bradano.coolphotoinstant.TestScreens.TOP_RIGHT;
import static com.bradano.coolphotoinstant.TestScreens.assertColour;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bradano.coolphotoinstant.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
    /**
     * Kept so that shownAfterReturn can pause and resume the editor after giving it the crop
     * result.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity editor;
    /**
     * Shared by both screens: it starts the crop screen and is passed back to the editor with the
     * result, and its "image-path" extra names the file the crop writes.
     */
    private Intent cropIntent;
    private CropImage crop;
    private View frame;

    /** Picks an 800x400 picture in the editor and opens the crop screen that it asks for. */
    @Before
    public void pickWidePicture() throws Exception {
        controller = TestScreens.openEditor();
        editor = controller.get();
        cropIntent = TestScreens.pick(editor, TestScreens.quarters(800, 400));
        crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        frame = crop.findViewById(R.id.cropView);
    }

    /** Drags on the crop view from one point of the picture to another, in picture pixels. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        // Maps picture pixels to view pixels, assuming the picture is fitted whole and centred in
        // the view; for a 1600x400 view, scale = min(2, 1) = 1, left = 400 and top = 0, so picture
        // point (600, 400) lands at (1000, 400).
        float scale = Math.min(frame.getWidth() / 800f, frame.getHeight() / 400f);
        float left = (frame.getWidth() - 800 * scale) / 2, top = (frame.getHeight() - 400 * scale) / 2;
        // One DOWN, a single MOVE straight to the end point, and an UP at the same place.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + fromX * scale, top + fromY * scale, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + toX * scale, top + toY * scale, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + toX * scale, top + toY * scale, 0));
    }

    private Bitmap shownAfterReturn(int resultCode) {
        shadowOf(editor).receiveResult(cropIntent, resultCode, null);
        // The pause/resume lets the editor act on the result before its image view is read.
        controller.pause().resume();
        return TestScreens.shown((ImageView) editor.findViewById(R.id.mainImageView));
    }

    @Test
    public void movedAndResizedFrameGivesThatPartAt500() {
        // The frame starts as the centred 400x400 square; its bottom-right corner is dragged to
        // the middle, then the frame is moved onto the top-right quarter.
        drag(600, 400, 400, 200);
        // After the first drag the frame covers x 200–400, y 0–200; moving it 300 to the right
        // puts it at x 500–700, y 0–200, inside the green quarter (x 400–800, y 0–200).
        drag(300, 100, 600, 100);
        crop.findViewById(R.id.cropSaveBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        Bitmap saved = BitmapFactory.decodeFile(cropIntent.getStringExtra("image-path"));
        // The 200x200 crop comes out 500x500 because the editor asks for a 500x500 output.
        assertEquals(500, saved.getWidth());
        assertEquals(500, saved.getHeight());
        assertColour(TOP_RIGHT, saved.getPixel(5, 5));
        assertColour(TOP_RIGHT, saved.getPixel(495, 495));

        Bitmap shown = shownAfterReturn(Activity.RESULT_OK);
        assertEquals(500, shown.getHeight());
        assertColour(TOP_RIGHT, shown.getPixel(250, 250));
    }

    @Test
    public void frameKeepsItsProportionsAndStaysOnThePicture() {
        // Pushed past the left edge, the frame stops there; a corner dragged far out grows it
        // only as far as the picture allows, square.
        drag(600, 400, 400, 200);
        // This drag would shift the 200-wide frame 800 to the left; it stops at x 0–200.
        drag(300, 100, -500, 100);
        // Drags the bottom-right corner at (200, 200) far out; the 400-high picture caps the
        // square at x 0–400, y 0–400, the whole left half.
        drag(200, 200, 900, 1200);
        crop.findViewById(R.id.cropSaveBtn).performClick();
        Bitmap saved = BitmapFactory.decodeFile(cropIntent.getStringExtra("image-path"));
        assertEquals(500, saved.getWidth());
        assertColour(TOP_LEFT, saved.getPixel(5, 5));
        // Saved x 495 is about picture x 396, still left of the 400 boundary, so the pixel stays
        // red; (495, 495) is likewise in the blue quarter.
        assertColour(TOP_LEFT, saved.getPixel(495, 5));
        assertColour(TestScreens.BOTTOM_LEFT, saved.getPixel(495, 495));
    }

    @Test
    public void cancelLeavesPictureAsPicked() {
        drag(600, 400, 400, 200);
        // The frame was resized first, so this shows that the resize is dropped on cancel.
        crop.findViewById(R.id.cropCancelBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        Bitmap shown = shownAfterReturn(Activity.RESULT_CANCELED);
        assertEquals(800, shown.getWidth());
        assertEquals(400, shown.getHeight());
        // Compared exactly, not with assertColour's JPEG tolerance.
        assertEquals(TestScreens.BOTTOM_RIGHT, shown.getPixel(790, 390));
    }
}
