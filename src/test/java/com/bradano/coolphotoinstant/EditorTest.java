/*
 * Drives the editor screen through its buttons, option dialogs and horizontal strip, and checks
 * the result by reading pixels off the main image view. Each test starts with a fresh editor and a
 * 100x100 picture with four coloured quarters, usually picked without cropping. The helpers work
 * together: option opens a button's list and taps an entry, strip returns the row of entries shown
 * beneath, and applyTexture chains them to blend a texture. With quarters split at 50, (10, 10) is
 * red, (90, 10) green, (10, 90) blue and (90, 90) yellow.
 */
package com.bradano.coolphotoinstant;

import static com.bradano.coolphotoinstant.TestScreens.BOTTOM_LEFT;
import static com.bradano.coolphotoinstant.TestScreens.TOP_LEFT;
import static com.bradano.coolphotoinstant.TestScreens.TOP_RIGHT;
import static com.bradano.coolphotoinstant.TestScreens.alertMessage;
import static com.bradano.coolphotoinstant.TestScreens.assertColour;
import static com.bradano.coolphotoinstant.TestScreens.idle;
import static com.bradano.coolphotoinstant.TestScreens.latestAlert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private ActivityController<MainActivity> controller;
    private MainActivity editor;
    private File picture;

    @Before
    public void openEditor() throws IOException {
        picture = TestScreens.quarters(100, 100);
        controller = TestScreens.openEditor();
        editor = controller.get();
    }

    /**
     * Cancels the crop screen, so the editor shows the picked picture at its full 100x100 size.
     */
    private void pickUncropped(File file) {
        TestScreens.pickUncropped(controller, file);
    }

    private int shownPixel(int x, int y) {
        return TestScreens.shown((ImageView) editor.findViewById(R.id.mainImageView)).getPixel(x, y);
    }

    /**
     * Fails at once if the strip is hidden. The entries are the children of the strip's first
     * child, so child indices are entry positions.
     */
    private ViewGroup strip() {
        View strip = editor.findViewById(R.id.horizontalLV);
        assertEquals(View.VISIBLE, strip.getVisibility());
        return (ViewGroup) ((ViewGroup) strip).getChildAt(0);
    }

    /**
     * idle runs the work the editor posted to the main thread after the tap, so the next read sees
     * its result.
     */
    private void option(int button, int position) {
        editor.findViewById(button).performClick();
        shadowOf(latestAlert()).clickOnItem(position);
        idle();
    }

    /** Texture > Select texture > the first category > its first texture. */
    private void applyTexture() {
        option(R.id.textureBtn, 0);
        GridView categories = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // Searches the category grid for the one whose text is "Warm" rather than relying on its
        // position.
        int warm = 0;
        while (!"Warm".equals(((GridItem) categories.getAdapter().getItem(warm)).text)) warm++;
        categories.performItemClick(null, warm, 0);
        // Entry 0 of the texture strip removes the texture, so entry 1 is the first real texture.
        strip().getChildAt(1).performClick();
    }

    @Test
    public void photoButtonCopiesPickedPictureAndAsksForSquareCrop() throws IOException {
        editor.findViewById(R.id.photoBtn).performClick();
        // The chooser wraps the real request, which is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(editor).peekNextStartedActivityForResult().intent;
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        Intent crop = TestScreens.pick(editor, picture);
        assertEquals("com.bradano.coolphotoinstant.crop.CropImage", crop.getComponent().getClassName());
        File copy = new File(crop.getStringExtra("image-path"));
        // The crop screen works on a byte-for-byte copy of the picked file, not on the original.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
        // All four are 500, so the crop keeps a square and writes a 500x500 picture, as
        // CropImageTest relies on.
        for (String extra : new String[] {"aspectX", "aspectY", "outputX", "outputY"}) {
            assertEquals(500, crop.getIntExtra(extra, 0));
        }
        assertTrue(crop.getBooleanExtra("scale", false));
        assertTrue(crop.getBooleanExtra("scaleUpIfNeeded", false));
    }

    @Test
    public void newPhotoStartsWithoutTheOldEffectAndTexture() {
        pickUncropped(picture);
        option(R.id.effectBtn, 0);
        strip().getChildAt(4).performClick(); // GREYSCALE
        applyTexture();

        // Picking again must start from the plain picture, so the top-left is red again and the
        // texture is gone.
        pickUncropped(picture);
        assertEquals(TOP_LEFT, shownPixel(10, 10));
        // Entry 1 of the texture button needs a selected texture, so its warning proves the old
        // texture was dropped.
        option(R.id.textureBtn, 1);
        assertEquals(editor.getString(R.string.texture_not_selected), alertMessage());
        option(R.id.effectBtn, 0);
        strip().getChildAt(4).performClick();
        int grey = shownPixel(10, 10);
        // Greyscale makes red equal blue, which the plain red pixel (red 255, blue 0) would fail.
        assertEquals(Color.red(grey), Color.blue(grey));
    }

    @Test
    public void editButtonsWithoutPhotoWarn() {
        for (int button : new int[] {R.id.effectBtn, R.id.textureBtn, R.id.brushBtn, R.id.saveBtn, R.id.shareBtn}) {
            // Meant to clear earlier dialogs, so that the message read below comes from this
            // round's button.
            ShadowDialog.reset();
            editor.findViewById(button).performClick();
            assertEquals(editor.getString(R.string.warning_photo), alertMessage());
        }
    }

    @Test
    public void photoFilterStripRendersTappedEffect() {
        pickUncropped(picture);
        option(R.id.effectBtn, 0);
        // The effect strip holds 14 entries.
        assertEquals(14, strip().getChildCount());
        strip().getChildAt(10).performClick(); // SWAP
        // Entry 10 turns the red top-left quarter blue and the blue bottom-left quarter red.
        assertEquals(Color.BLUE, shownPixel(10, 10));
        assertEquals(Color.RED, shownPixel(10, 90));
    }

    @Test
    public void brightnessOkDarkensPhoto() {
        pickUncropped(picture);
        option(R.id.effectBtn, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.sbSeekbar);
        // The bar runs 0–200 and starts at 100, the midpoint, where the picture is unchanged.
        assertEquals(200, bar.getMax());
        assertEquals(100, bar.getProgress());
        bar.setProgress(50);
        // Moving to 50 updates only the dialog's preview: red 0xff comes out near 0x80, within
        // assertColour's 12 steps. The main view stays red until OK.
        assertColour(0xff800000, TestScreens.shown((ImageView) dialog.findViewById(R.id.sbImageView)).getPixel(10, 10));
        assertEquals(TOP_LEFT, shownPixel(10, 10));
        dialog.findViewById(R.id.sbBtn).performClick();
        assertColour(0xff800000, shownPixel(10, 10));
    }

    @Test
    public void colourMixerAppliesOnOkResetsAndKeepsOldValuesWithoutOk() {
        pickUncropped(picture);
        option(R.id.effectBtn, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar brightness = dialog.findViewById(R.id.brightnessSeekBar), red = dialog.findViewById(R.id.redSeekBar);
        ImageView preview = dialog.findViewById(R.id.cmImageView);
        red.setProgress(0);
        brightness.setProgress(50);
        // Red at 0 leaves the red quarter black, and lower brightness keeps it there.
        assertEquals(Color.BLACK, TestScreens.shown(preview).getPixel(10, 10));
        dialog.findViewById(R.id.resetCMBtn).performClick();
        assertEquals(100, brightness.getProgress());
        // Reset puts brightness back to 100 and red to 300, and the preview shows the original red
        // again.
        assertEquals(300, red.getProgress());
        assertEquals(TOP_LEFT, TestScreens.shown(preview).getPixel(10, 10));

        red.setProgress(0);
        dialog.findViewById(R.id.okCMBtn).performClick();
        // The green quarter holds no red, so only the top-left quarter turns black.
        assertEquals(Color.BLACK, shownPixel(10, 10));
        assertEquals(TOP_RIGHT, shownPixel(90, 10));

        option(R.id.effectBtn, 2);
        dialog = ShadowDialog.getLatestDialog();
        // Reopening keeps the last values applied with OK.
        assertEquals(0, ((SeekBar) dialog.findViewById(R.id.redSeekBar)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.greenSeekBar)).setProgress(0);
        // Green was changed but the dialog was cancelled, so the green quarter must be unchanged
        // after resuming.
        dialog.cancel();
        controller.pause().resume();
        assertEquals(TOP_RIGHT, shownPixel(90, 10));
    }

    @Test
    public void textureStripBlendsTextureAndFirstEntryRemovesIt() {
        pickUncropped(picture);
        applyTexture();
        // The strip shows three entries once the texture is applied.
        assertEquals(3, strip().getChildCount());
        int blended = shownPixel(10, 90);
        assertNotEquals(BOTTOM_LEFT, blended);
        assertTrue(Color.red(blended) > 0x80); // blue screened with an orange texture
        // Entry 0 removes the texture and gives back the plain blue pixel.
        strip().getChildAt(0).performClick();
        assertEquals(BOTTOM_LEFT, shownPixel(10, 90));
    }

    @Test
    public void layerStyleStripReblendsTexture() {
        pickUncropped(picture);
        // Layer styles need a texture, so asking before one is applied only warns.
        option(R.id.textureBtn, 1);
        assertEquals(editor.getString(R.string.texture_not_selected), alertMessage());

        applyTexture();
        int screened = shownPixel(10, 90);
        option(R.id.textureBtn, 1);
        // With a texture applied, the same option now lists seven layer styles.
        assertEquals(7, strip().getChildCount());
        strip().getChildAt(5).performClick(); // multiply
        int multiplied = shownPixel(10, 90);
        assertTrue(Color.red(multiplied) < Color.red(screened));
        // The blue pixel has red 0, and multiply keeps red at 0.
        assertEquals(0, Color.red(multiplied));
    }

    /** Opens the brush screen from the brush button and returns one stamp from it. */
    private Intent brushWithStamp() {
        editor.findViewById(R.id.brushBtn).performClick();
        // Lets the editor finish its posted work before the started brush intent is read.
        idle();
        Intent brush = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Plays the brush screen's answer: parallel one-entry arrays giving a stamp at picture
        // point (50, 50), the brush asset to stamp and its layer style. The keys must match those
        // the editor reads.
        shadowOf(editor).receiveResult(brush, Activity.RESULT_OK, new Intent()
                .putExtra("array x", new float[] {50})
                .putExtra("array Y", new float[] {50})
                .putExtra("array brush", new String[] {"brush/02/big/01.png"})
                .putExtra("layerStyle", new String[] {"normal"}));
        return brush;
    }

    @Test
    public void brushButtonOpensBrushScreenAndDrawsReturnedStrokes() {
        pickUncropped(picture);
        Intent brush = brushWithStamp();
        assertEquals(BrushActivity.class.getName(), brush.getComponent().getClassName());
        // The first opening carries no earlier strokes.
        assertNull(brush.getFloatArrayExtra("array x"));
        // The intent's data is a file holding the picture the brush screen draws on.
        assertColour(TOP_LEFT, BitmapFactory.decodeFile(brush.getData().getPath()).getPixel(10, 10));
        assertColour(0xff00bcd4, shownPixel(50, 50));
        // Only the stamp area changes, so a corner pixel keeps the plain red.
        assertEquals(TOP_LEFT, shownPixel(5, 5));

        editor.findViewById(R.id.brushBtn).performClick();
        idle();
        brush = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The second opening sends the earlier stroke back, so the brush screen can keep editing
        // it.
        assertArrayEquals(new float[] {50}, brush.getFloatArrayExtra("array x"), 0);
        // The base picture goes without the strokes, which travel as extras.
        assertColour(TOP_LEFT, BitmapFactory.decodeFile(brush.getData().getPath()).getPixel(40, 40));
    }

    @Test
    public void saveWritesNamedPhotoOrWarns() {
        pickUncropped(picture);
        applyTexture();
        editor.findViewById(R.id.saveBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textET)).setText("   ");
        dialog.findViewById(R.id.applyBtn).performClick();
        assertEquals(editor.getString(R.string.warning_filename), alertMessage());

        ((EditText) dialog.findViewById(R.id.textET)).setText("mine");
        dialog.findViewById(R.id.applyBtn).performClick();
        idle();
        // Written as the given name plus ".jpg" in a folder on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo/mine.jpg");
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        // JPEG, so compared within assertColour's tolerance; the saved file carries the texture
        // blend shown on screen.
        assertColour(shownPixel(10, 90), photo.getPixel(10, 90));
        assertEquals(editor.getString(R.string.success), shadowOf(latestAlert()).getTitle().toString());
        // The first broadcast asks the media scanner to index the new file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // With storage unmounted, the save button warns at once, before any name dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        editor.findViewById(R.id.saveBtn).performClick();
        assertEquals(editor.getString(R.string.warning_sdcard), alertMessage());
    }

    @Test
    public void shareWritesTimestampedPhotoAndOffersIt() {
        pickUncropped(picture);
        editor.findViewById(R.id.shareBtn).performClick();
        idle();
        // Sharing starts an ordinary chooser, not one that waits for a result.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("examplestudio cool photo", shared.getParentFile().getName());
        // The file name is digits only, followed by ".jpg".
        assertTrue(shared.getName().matches("\\d+\\.jpg"));
        assertColour(TOP_LEFT, BitmapFactory.decodeFile(shared.getPath()).getPixel(10, 10));
    }

    @Test
    public void backHidesStripElseAsksBeforeLeaving() {
        pickUncropped(picture);
        option(R.id.effectBtn, 0);
        // The first back press only hides the strip and leaves the editor open.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.horizontalLV).getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        assertEquals(editor.getString(R.string.back_home), alertMessage());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editSurvivesRecreation() {
        pickUncropped(picture);
        option(R.id.effectBtn, 0);
        strip().getChildAt(10).performClick(); // SWAP
        applyTexture();
        // Adds the brush stamp so that all three pixels below carry an edit: swap, texture and
        // stroke.
        brushWithStamp();
        int[] before = {shownPixel(10, 10), shownPixel(90, 90), shownPixel(50, 50)};

        // recreate swaps in a new activity instance, which must rebuild the same picture from its
        // saved state.
        editor = controller.recreate().get();
        assertArrayEquals(before, new int[] {shownPixel(10, 10), shownPixel(90, 90), shownPixel(50, 50)});
    }
}
