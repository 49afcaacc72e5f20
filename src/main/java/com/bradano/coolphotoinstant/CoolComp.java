/*
 * Holds one edit's settings, namely the texture asset, the photo effect, the texture blend style
 * and brush data in parallel arrays. cloneThis copies the references, so a clone shares its arrays
 * with the source.
 */
package com.bradano.coolphotoinstant;

public class CoolComp {
	public String texture;// Background Texture
	public String effectPhoto = PhotoEffect.NORMAL;
	public String layerStyle = CoolCreator.LAYER_NORMAL;
	/**
	 * The four brush arrays are read by the same index, so each must have an entry for every
	 * brush.
	 */
	public float[] arrayBrushX;
	public float[] arrayBrushY;
	public String[] arrayBrush;
	public String[] arrayLayerStyle;
	public boolean isDrawSignDel = false;// Draw erase sign on each brush

	public CoolComp() {
	}

	public CoolComp cloneThis() {
		CoolComp subject = new CoolComp();
		subject.texture = texture;
		subject.effectPhoto = effectPhoto;
		subject.layerStyle = layerStyle;
		subject.arrayBrushX = arrayBrushX;
		subject.arrayBrushY = arrayBrushY;
		subject.arrayBrush = arrayBrush;
		subject.arrayLayerStyle = arrayLayerStyle;
		subject.isDrawSignDel = isDrawSignDel;
		return subject;
	}
}
