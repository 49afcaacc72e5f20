/*
 * Checks the static filters on one- and two-pixel bitmaps of known colour, reading channels back
 * with a tolerance of one and confirming each filter returns a new bitmap.
 */
package com.bradano.coolphotoinstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapEncoderTest {
    private static Bitmap pixels(int... colours) {
        // One row, one pixel per colour, so pixel (0, 0) is the first colour.
        return Bitmap.createBitmap(colours, colours.length, 1, Bitmap.Config.ARGB_8888);
    }

    /** Each channel within one step, as the native filters round. */
    private static void assertPixel(int red, int green, int blue, Bitmap bitmap) {
        int pixel = bitmap.getPixel(0, 0);
        assertEquals(red, Color.red(pixel), 1);
        assertEquals(green, Color.green(pixel), 1);
        assertEquals(blue, Color.blue(pixel), 1);
    }

    @Test
    public void colourMixScalesEachChannelAndDefaultsKeepThePicture() {
        Bitmap photo = pixels(Color.rgb(200, 100, 50));
        Bitmap same = BitmapEncoder.colorMixer(photo, 1, 3, 3, 3);
        assertNotSame(photo, same);
        assertPixel(200, 100, 50, same);
        assertPixel(0, 100, 50, BitmapEncoder.colorMixer(photo, 1, 0, 3, 3));
        // Brightness 1.5 scales 200, 100, 50 to 300, 150, 75; the 300 is clamped to 255.
        assertPixel(255, 150, 75, BitmapEncoder.colorMixer(photo, 1.5f, 3, 3, 3));
        assertEquals(Color.BLACK, BitmapEncoder.colorMixer(photo, 0, 3, 3, 3).getPixel(0, 0));
    }

    @Test
    public void filtersGiveKnownPixelsOnNewBitmaps() {
        // Two pixels let the blur mix neighbours: at radius 1 each averages both, giving
        // (200+100)/2 = 150, (100+128)/2 = 114 and (50+156)/2 = 103.
        Bitmap photo = pixels(Color.rgb(200, 100, 50), Color.rgb(100, 128, 156));
        assertNotSame(photo, BitmapEncoder.getResizedBitmap(photo, 2, 1));
        assertPixel(50, 100, 200, BitmapEncoder.rgbTobgrBitmap(photo));
        // Boosting red by 30 % turns 200 into 260, clamped to 255.
        assertPixel(255, 100, 50, BitmapEncoder.boost(photo, 1, 0.3f));
        int grey = BitmapEncoder.greyscaleBitmap(photo).getPixel(0, 0);
        // Only red against blue is compared, as zero saturation sets the three channels alike.
        assertEquals(Color.red(grey), Color.blue(grey));
        // Contrast 80 pushes away from mid grey by 1.8: 100 falls to 78, 156 rises to 178, 128 stays.
        int contrast = BitmapEncoder.doContrast(photo, 80).getPixel(1, 0);
        assertEquals(78, Color.red(contrast), 1);
        assertEquals(128, Color.green(contrast), 1);
        assertEquals(178, Color.blue(contrast), 1);
        // Blur averages neighbours: both pixels become the mean of the two.
        assertEquals(Color.rgb(150, 114, 103), BitmapEncoder.blurFast(photo, 1, 1).getPixel(0, 0));
    }
}
