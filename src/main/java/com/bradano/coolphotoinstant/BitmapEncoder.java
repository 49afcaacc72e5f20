package com.bradano.coolphotoinstant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image filters. Each returns a new ARGB_8888 bitmap and leaves its input untouched, so one input
 * can feed several filters and be recycled afterwards.
 */
public class BitmapEncoder {

	/** Scaled to exactly newWidth x newHeight. */
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
		new Canvas(result).drawBitmap(bm, null, new Rect(0, 0, newWidth, newHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/** Decodes an asset, e.g. "texture/01/big/sun.jpg"; null when it cannot be read. */
	public static Bitmap getAssetBitmap(Context context, String path) {
		try {
			InputStream istr = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * brightness runs 0..2 with 1 neutral, each colour 0..6 with 3 neutral: a channel is scaled by
	 * brightness * colour / 3, so the defaults give the picture back unchanged.
	 */
	public static Bitmap colorMixer(Bitmap bm, float brightness, float red, float green, float blue) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(brightness * red / 3f, brightness * green / 3f, brightness * blue / 3f, 1f);
		return filter(bm, cm);
	}

	public static Bitmap greyscaleBitmap(Bitmap bm) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		return filter(bm, cm);
	}

	/** A box blur of the given radius, run iterations times, each pass across and then down. */
	public static Bitmap blurFast(Bitmap bm, float radius, int iterations) {
		int w = bm.getWidth(), h = bm.getHeight(), r = Math.max(1, Math.round(radius));
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int n = 0; n < iterations; n++) {
			pixels = boxPass(pixels, w, h, r, 1, w);
			pixels = boxPass(pixels, h, w, r, w, 1);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each pixel with its neighbours up to r away along one direction: len pixels a line,
	 * step apart, lines pitch apart. Neighbours past the edge are left out of the average.
	 */
	private static int[] boxPass(int[] src, int len, int lines, int r, int step, int pitch) {
		int[] out = new int[src.length];
		for (int line = 0; line < lines; line++) {
			int base = line * pitch;
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, green = 0, blue = 0, count = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = src[base + k * step];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					green += (c >> 8) & 0xff;
					blue += c & 0xff;
					count++;
				}
				out[base + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
			}
		}
		return out;
	}

	public static Bitmap shineOverlay(Bitmap bm) {
		return blendSelf(bm, PorterDuff.Mode.OVERLAY, 255);
	}

	public static Bitmap shineScreen(Bitmap bm) {
		return blendSelf(bm, PorterDuff.Mode.SCREEN, 255);
	}

	/** Screen at alpha 130, as the soft layer style blends. */
	public static Bitmap shineSoft(Bitmap bm) {
		return blendSelf(bm, PorterDuff.Mode.SCREEN, 130);
	}

	/** Pushes each channel away from mid grey: value 0 keeps the picture, 100 doubles the spread. */
	public static Bitmap doContrast(Bitmap bm, int value) {
		float scale = (100 + value) / 100f;
		float shift = 128 * (1 - scale);
		return filter(bm, new ColorMatrix(new float[] {
				scale, 0, 0, 0, shift,
				0, scale, 0, 0, shift,
				0, 0, scale, 0, shift,
				0, 0, 0, 1, 0 }));
	}

	/** Grey, then each channel raised by depth times its factor. */
	public static Bitmap createSepiaToningEffect(Bitmap bm, int depth, double red, double green, double blue) {
		return filter(bm, new ColorMatrix(new float[] {
				0.3f, 0.59f, 0.11f, 0, (float) (depth * red),
				0.3f, 0.59f, 0.11f, 0, (float) (depth * green),
				0.3f, 0.59f, 0.11f, 0, (float) (depth * blue),
				0, 0, 0, 1, 0 }));
	}

	/** Red and blue swapped. */
	public static Bitmap rgbTobgrBitmap(Bitmap bm) {
		return filter(bm, new ColorMatrix(new float[] {
				0, 0, 1, 0, 0,
				0, 1, 0, 0, 0,
				1, 0, 0, 0, 0,
				0, 0, 0, 1, 0 }));
	}

	/** type 1, 2 or 3 raises red, green or blue by percent (0.3 is 30 %). */
	public static Bitmap boost(Bitmap bm, int type, float percent) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(type == 1 ? 1 + percent : 1, type == 2 ? 1 + percent : 1, type == 3 ? 1 + percent : 1, 1);
		return filter(bm, cm);
	}

	/** Faded colours with a warm cast and lifted blacks, like an instant photo. */
	public static Bitmap polaroidBitmap(Bitmap bm) {
		return filter(bm, new ColorMatrix(new float[] {
				0.8f, 0.15f, 0.05f, 0, 40,
				0.1f, 0.75f, 0.05f, 0, 30,
				0.05f, 0.1f, 0.6f, 0, 20,
				0, 0, 0, 1, 0 }));
	}

	private static Bitmap filter(Bitmap bm, ColorMatrix cm) {
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Config.ARGB_8888);
		new Canvas(result).drawBitmap(bm, 0, 0, paint);
		return result;
	}

	private static Bitmap blendSelf(Bitmap bm, PorterDuff.Mode mode, int alpha) {
		Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bm, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(mode));
		paint.setAlpha(alpha);
		canvas.drawBitmap(bm, 0, 0, paint);
		return result;
	}
}
