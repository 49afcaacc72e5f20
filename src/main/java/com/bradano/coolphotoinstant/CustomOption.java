/*
 * Plain holder for one menu row's title, icon, text colour and optional font, read by
 * CustomOptionAdapter.
 */
package com.bradano.coolphotoinstant;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class CustomOption {
    public int colorText = Color.parseColor("#42c0fb");
    public CharSequence title;
    public Drawable icon;
    public Typeface font;
}
