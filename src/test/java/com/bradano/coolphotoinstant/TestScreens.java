package com.bradano.coolphotoinstant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** How the tests reach the editor, what they read off the screens, and the pictures they feed in. */
final class TestScreens {
    static final int TOP_LEFT = Color.RED, TOP_RIGHT = Color.GREEN, BOTTOM_LEFT = Color.BLUE, BOTTOM_RIGHT = Color.YELLOW;

    /**
     * Opens the editor on mounted storage. Its AsyncTasks run at once, and their results come with
     * idle().
     */
    static ActivityController<MainActivity> openEditor() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Picks the picture through the photo button and returns the crop screen's intent. */
    static Intent pick(MainActivity editor, File file) {
        editor.findViewById(R.id.photoBtn).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** Picks the picture and leaves the crop screen without cropping. */
    static MainActivity pickUncropped(ActivityController<MainActivity> controller, File file) {
        shadowOf(controller.get()).receiveResult(pick(controller.get(), file), Activity.RESULT_CANCELED, null);
        return controller.pause().resume().get();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        return shadowOf(latestAlert()).getMessage().toString();
    }

    /** Runs what the screens have posted to the main thread, such as a finished AsyncTask. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Within a few steps a channel, as JPEG keeps colours. */
    static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = expected >> shift & 0xff, a = actual >> shift & 0xff;
            if (Math.abs(e - a) > 12) {
                throw new AssertionError(String.format("expected #%08x, was #%08x", expected, actual));
            }
        }
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A PNG picture of the given size with a different colour in each quarter. */
    static File quarters(int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colours = {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            int left = i % 2 * width / 2, top = i / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
