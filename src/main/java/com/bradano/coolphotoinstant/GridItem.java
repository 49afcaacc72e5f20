/*
 * Plain model for one picker cell: its thumbnail, label, blend style and asset folder id,
 * defaulting to normal and "01".
 */
package com.bradano.coolphotoinstant;

import android.graphics.Bitmap;

public class GridItem {
	public Bitmap gbr;
	public String text;
	public String layerStyle = CoolCreator.LAYER_NORMAL;
	public String folderAsset = "01"; // Folder name for texture 
	
	public GridItem() {
	}
}
