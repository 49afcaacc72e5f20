/*
 * Renders an edited photo by stacking layers on a new canvas: the photo with its effect, an
 * optional texture asset blended by a Porter-Duff mode chosen from a style name, then brush images
 * centred on given points. getListLayerStyle reruns that pipeline once per texture style, with
 * brushes disabled, to make preview thumbnails. getBrushDraw paints brushes, and optionally delete
 * marks, over an image that is already composed. The asset methods read folders whose file names
 * encode category, folder id and style, and turn them into GridItem lists for the pickers.
 */
package com.bradano.coolphotoinstant;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CoolCreator {
	/**
	 * Style names are compared case-insensitively; "normal" and any unknown name get a plain Paint
	 * with no transfer mode, so that layer is simply drawn over what is below it.
	 */
	public static final String LAYER_NORMAL = "normal";
	public static final String LAYER_SCREEN = "screen";
	public static final String LAYER_LIGHTEN = "lighten";
	public static final String LAYER_OVERLAY = "overlay";
	public static final String LAYER_SOFT = "soft";
	public static final String LAYER_SOFTLIGHT = "softlight";
	public static final String LAYER_MULTIPLY = "multiply";
	public static final String LAYER_MONOCHROME = "monochrome";

	/** Process cool inflate texture, effect photo and brush */
	public static Bitmap getCoolPhoto(Bitmap bmpOri, CoolComp cl, Context context) {
		Bitmap bmpResult = Bitmap.createBitmap(bmpOri.getWidth(), bmpOri.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpResult);

		// Photo effect
		Bitmap bmpOriEffect = PhotoEffect.getPhotoEffect(bmpOri, cl.effectPhoto);
		// The effect bitmap is the base layer, and every later layer blends onto it.
		canvas.drawBitmap(bmpOriEffect, 0, 0, null);

		// Texture layer
		if (cl.texture != null) {
			Paint paintTexture = getModePaint(cl.layerStyle);
			Bitmap bmpTexture = BitmapEncoder.getAssetBitmap(context, cl.texture);
			// Only the width is compared, so a texture that is already as wide as the photo is
			// drawn at 0,0 unscaled whatever its height; otherwise it is stretched to the photo's
			// exact size.
			if (bmpTexture.getWidth() == bmpOri.getWidth()) {
				canvas.drawBitmap(getTextureEffect(bmpTexture, cl.layerStyle), 0, 0, paintTexture);
			} else {
				Bitmap bmpResized = BitmapEncoder.getResizedBitmap(bmpTexture, bmpOri.getWidth(), bmpOri.getHeight());
				canvas.drawBitmap(getTextureEffect(bmpResized, cl.layerStyle), 0, 0, paintTexture);
			}
			// The texture is recycled only after drawing. When no resize happened and the style is
			// neither monochrome nor soft, the drawn bitmap is bmpTexture itself.
			if (bmpTexture != null && !bmpTexture.isRecycled()) {
				bmpTexture.recycle();
				bmpTexture = null;
			}
		}

		// getListLayerStyle sets arrayBrushX to null to skip this brush step for its previews.
		if (cl.arrayBrushX != null) {
			brushDraw(canvas, cl, context);
		}

		return bmpResult;
	}

	/**
	 * Monochrome returns a greyscale version and soft returns a blur with radius 1 over 6 passes;
	 * every other style returns the same bitmap it was given.
	 */
	private static Bitmap getTextureEffect(Bitmap bmpTexture, String layerStyle) {
		Bitmap bmpEffect;
		if (layerStyle.equalsIgnoreCase(LAYER_MONOCHROME)) {
			bmpEffect = BitmapEncoder.greyscaleBitmap(bmpTexture);
		} else if (layerStyle.equalsIgnoreCase(LAYER_SOFT)) {
			float radius = 1f;
			int iterations = 6;
			bmpEffect = BitmapEncoder.blurFast(bmpTexture, radius, iterations);
		} else {
			bmpEffect = bmpTexture;
		}
		return bmpEffect;
	}

	/** Get list layer style for image */
	public static ArrayList<GridItem> getListLayerStyle(Bitmap bmpSave, CoolComp cl, Context context) {
		// Makes seven previews in a fixed order: screen, lighten, overlay, softlight, soft,
		// multiply, monochrome. Each one is a full render from a fresh clone, so the caller's
		// CoolComp keeps its own style and brush array.
		ArrayList<GridItem> listItem = new ArrayList<>();

		// Screen
		CoolComp subject = cl.cloneThis();
		// Disable brush layer
		subject.arrayBrushX = null;
		GridItem item = new GridItem();
		subject.layerStyle = LAYER_SCREEN;
		item.layerStyle = subject.layerStyle;
		item.gbr = getCoolPhoto(bmpSave, subject, context);
		listItem.add(item);

		// Lighten
		item = new GridItem();
		subject = cl.cloneThis();
		// Disable brush layer
		subject.arrayBrushX = null;
		subject.layerStyle = LAYER_LIGHTEN;
		item.layerStyle = subject.layerStyle;
		item.gbr = getCoolPhoto(bmpSave, subject, context);
		listItem.add(item);

		// Overlay
		item = new GridItem();
		subject = cl.cloneThis();
		// Disable brush layer
		subject.arrayBrushX = null;
		subject.layerStyle = LAYER_OVERLAY;
		item.layerStyle = subject.layerStyle;
		item.gbr = getCoolPhoto(bmpSave, subject, context);
		listItem.add(item);

		// Softlight
		item = new GridItem();
		subject = cl.cloneThis();
		// Disable brush layer
		subject.arrayBrushX = null;
		subject.layerStyle = LAYER_SOFTLIGHT;
		item.layerStyle = subject.layerStyle;
		item.gbr = getCoolPhoto(bmpSave, subject, context);
		listItem.add(item);

		// Soft
		item = new GridItem();
		subject = cl.cloneThis();
		// Disable brush layer
		subject.arrayBrushX = null;
		subject.layerStyle = LAYER_SOFT;
		item.layerStyle = subject.layerStyle;
		item.gbr = getCoolPhoto(bmpSave, subject, context);
		listItem.add(item);

		// Multiply
		item = new GridItem();
		subject = cl.cloneThis();
		// Disable brush layer
		subject.arrayBrushX = null;
		subject.layerStyle = LAYER_MULTIPLY;
		item.layerStyle = subject.layerStyle;
		item.gbr = getCoolPhoto(bmpSave, subject, context);
		listItem.add(item);

		// Monochrome
		item = new GridItem();
		subject = cl.cloneThis();
		// Disable brush layer
		subject.arrayBrushX = null;
		subject.layerStyle = LAYER_MONOCHROME;
		item.layerStyle = subject.layerStyle;
		item.gbr = getCoolPhoto(bmpSave, subject, context);
		listItem.add(item);

		return listItem;
	}

	/**
	 * Draws bmpOri as it is, with no effect or texture, then the brushes on top.
	 */
	public static Bitmap getBrushDraw(Bitmap bmpOri, CoolComp cl, Context context) {
		Bitmap bmpResult = Bitmap.createBitmap(bmpOri.getWidth(), bmpOri.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpResult);
		canvas.drawBitmap(bmpOri, 0, 0, null);

		brushDraw(canvas, cl, context);

		// The delete marks are drawn after the brushes so they sit on top of them.
		if (cl.isDrawSignDel) {
			delDraw(canvas, cl, context);
		}

		return bmpResult;
	}

	/** Process cool draw brush */
	private static void brushDraw(Canvas canvas, CoolComp cl, Context context) {
		Bitmap bmpBrush = null;
		AssetManager am = context.getResources().getAssets();
		if (cl.arrayBrushX != null) {
			InputStream istr = null;
			for (int i = 0; i < cl.arrayBrush.length; i++) {
				try {
					istr = am.open(cl.arrayBrush[i]);
					bmpBrush = BitmapFactory.decodeStream(istr);
				} catch (IOException e) {
					e.printStackTrace();
				}

				Paint paint = getModePaint(cl.arrayLayerStyle[i]);
				canvas.drawBitmap(bmpBrush, cl.arrayBrushX[i] - bmpBrush.getWidth() / 2, cl.arrayBrushY[i]
						- bmpBrush.getHeight() / 2, paint);
				if (istr != null) {
					try {
						istr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bmpBrush != null && !bmpBrush.isRecycled()) {
					bmpBrush.recycle();
					bmpBrush = null;
				}
			}
		}
	}

	/**
	 * Each mark is a black circle of radius 15 at alpha 80 out of 255, with a white X whose arms
	 * reach 8 pixels (15 - 7) from the centre on each axis.
	 */
	private static void delDraw(Canvas canvas, CoolComp cl, Context context) {
		if (cl.arrayBrushX != null) {
			// Draw delete sign on each brush
			Paint paintWhite, paintAbu;
			paintAbu = new Paint();
			paintAbu.setColor(Color.BLACK);
			paintAbu.setAlpha(80);
			paintAbu.setAntiAlias(true);
			paintWhite = new Paint();
			paintWhite.setColor(Color.WHITE);
			paintWhite.setStrokeWidth(5);
			paintWhite.setAntiAlias(true);

			for (int i = 0; i < cl.arrayBrushX.length; i++) {
				float iconSizeDel = 15;
				canvas.drawCircle(cl.arrayBrushX[i], cl.arrayBrushY[i], iconSizeDel, paintAbu);
				canvas.drawLine(cl.arrayBrushX[i] - (iconSizeDel - 7), cl.arrayBrushY[i] - (iconSizeDel - 7),
						cl.arrayBrushX[i] + (iconSizeDel - 7), cl.arrayBrushY[i] + (iconSizeDel - 7), paintWhite);
				canvas.drawLine(cl.arrayBrushX[i] + (iconSizeDel - 7), cl.arrayBrushY[i] - (iconSizeDel - 7),
						cl.arrayBrushX[i] - (iconSizeDel - 7), cl.arrayBrushY[i] + (iconSizeDel - 7), paintWhite);
			}
		}
	}

	/**
	 * Soft and softlight both use SCREEN and differ only in alpha, 130 against 110 out of 255.
	 * Monochrome shares MULTIPLY with multiply, blending its greyscale texture.
	 */
	private static Paint getModePaint(String layerStyle) {
		Paint paint = new Paint();
		if (layerStyle.equalsIgnoreCase(LAYER_LIGHTEN)) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		} else if (layerStyle.equalsIgnoreCase(LAYER_SCREEN)) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		} else if (layerStyle.equalsIgnoreCase(LAYER_MULTIPLY) || layerStyle.equalsIgnoreCase(LAYER_MONOCHROME)) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		} else if (layerStyle.equalsIgnoreCase(LAYER_OVERLAY)) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		} else if (layerStyle.equalsIgnoreCase(LAYER_SOFT)) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
			paint.setAlpha(130);
		} else if (layerStyle.equalsIgnoreCase(LAYER_SOFTLIGHT)) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
			paint.setAlpha(110);
		}
		return paint;
	}

	/** Get list category for texture */
	public static ArrayList<GridItem> getListTextureCategory(Context context) {
		ArrayList<GridItem> listCategory = new ArrayList<>();
		AssetManager am = context.getResources().getAssets();
		try {
			// Each .jpg name is split on "_" into folder id, label and style; for example
			// "01_Nature_screen.jpg" gives folder "01", text "Nature" and style "screen". A name
			// with fewer than three parts throws an index error, which the IOException handler
			// does not catch.
			String[] strCategory = am.list("texture/category");
			InputStream istr = null;
			for (int i = 0; i < strCategory.length; i++) {
				if (strCategory[i].toLowerCase().endsWith(".jpg")) {
					String[] category = strCategory[i].split("_");
					GridItem item = new GridItem();
					istr = am.open("texture/category/" + strCategory[i]);
					item.gbr = BitmapFactory.decodeStream(istr);
					istr.close();
					item.text = category[1];// category name
					item.folderAsset = category[0];// folder id
					item.layerStyle = category[2].replace(".jpg", "");// layer style
					listCategory.add(item);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listCategory;
	}

	/** Get list category for brush */
	public static ArrayList<GridItem> getListBrushCategory(Context context) {
		ArrayList<GridItem> listCategory = new ArrayList<>();
		AssetManager am = context.getResources().getAssets();
		try {
			String[] strCategory = am.list("brush/category");
			InputStream istr = null;
			for (int i = 0; i < strCategory.length; i++) {
				// Brush names have two parts, and the first serves as both label and folder id;
				// "stars_screen.png" gives "stars" and style "screen".
				if (strCategory[i].toLowerCase().endsWith(".png")) {
					String[] category = strCategory[i].split("_");
					GridItem item = new GridItem();
					istr = am.open("brush/category/" + strCategory[i]);
					item.gbr = BitmapFactory.decodeStream(istr);
					istr.close();
					item.text = category[0];// brush name
					item.folderAsset = category[0];// folder id
					item.layerStyle = category[1].replace(".png", "");// layer style
					listCategory.add(item);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listCategory;
	}

	/** Get list texture from selected category */
	public static ArrayList<GridItem> getListTexture(Context context, GridItem item) {
		ArrayList<GridItem> listItem = new ArrayList<>();
		AssetManager am = context.getResources().getAssets();
		try {
			// First photo (no texture)
			GridItem gItem = new GridItem();
			InputStream istr = am.open("texture/notexture.jpg");
			gItem.gbr = BitmapFactory.decodeStream(istr);
			istr.close();
			listItem.add(gItem);
			// Every file in the thumb folder is loaded, with no extension check; text keeps the
			// thumbnail's file name, and each entry inherits the category's folder and style.
			String[] strTexture = am.list("texture/" + item.folderAsset + "/thumb");
			for (int i = 0; i < strTexture.length; i++) {
				gItem = new GridItem();
				istr = am.open("texture/" + item.folderAsset + "/thumb/" + strTexture[i]);
				gItem.gbr = BitmapFactory.decodeStream(istr);
				istr.close();
				gItem.text = strTexture[i];
				gItem.folderAsset = item.folderAsset;// folder id
				gItem.layerStyle = item.layerStyle;// layer style
				listItem.add(gItem);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listItem;
	}
}
