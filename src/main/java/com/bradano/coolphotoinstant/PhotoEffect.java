/*
 * Maps effect names to BitmapEncoder filters and builds preview items from them. getPhotoEffect
 * compares the name case-insensitively against the constants in a fixed order. Any name that
 * matches none of them, NORMAL included, falls through to a plain Bitmap.createBitmap copy.
 * getListEffectItem runs all fourteen names over the same source bitmap and returns one GridItem
 * per name, pairing the label with its result.
 */
package com.bradano.coolphotoinstant;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PhotoEffect {
    /**
     * Each constant is both the lookup key and the label stored in GridItem.text, and matching
     * uses the value, not the field name. So "SHINE_OVERLAY" passed as a name matches nothing and
     * returns the NORMAL copy, while "OVERLAY" matches.
     */
    public  static final String GREYSCALE = "GREYSCALE";
    public  static final String CONTRAS =  "CONTRAS";
    public  static final String SEPIA_RED =  "SEPIA_RED";
    public  static final String SEPIA_BLUE =  "SEPIA_BLUE";
    public  static final String SEPIA_YELLOW =  "SEPIA_YELLOW";
    public  static final String SHINE_OVERLAY = "OVERLAY";
    public  static final String SHINE_SCREEN = "SCREEN";
    public  static final String SHINE_SOFT = "SOFT";
    public  static final String NORMAL = "NORMAL";
    public  static final String SWAP = "SWAP" ;
    /**
     * These three values contain a space. "warm red" matches through equalsIgnoreCase, but
     * "WARM_RED" falls through to the NORMAL copy.
     */
    public  static final String WARM_RED = "WARM RED" ;
    public  static final String WARM_GREEN = "WARM GREEN";
    public  static final String WARM_BLUE = "WARM BLUE";
    public  static final String POLAROID = "POLAROID";

    /**
     * Function to return photo effect
     * @param originalBitmap this bitmap preview of original object
     * @param kindOfEffect if of kind of GREYSCALE etc
     * @return final bitmap
     */
    public  static Bitmap getPhotoEffect(Bitmap originalBitmap,String kindOfEffect){
        // kindOfEffect must be non-null, because equalsIgnoreCase is called on it and a null name
        // throws NullPointerException. originalBitmap is passed to whichever filter matches.
        if(kindOfEffect.equalsIgnoreCase(SHINE_OVERLAY)){
            return BitmapEncoder.shineOverlay(originalBitmap);
        }else if(kindOfEffect.equalsIgnoreCase(SHINE_SCREEN)){
            return BitmapEncoder.shineScreen(originalBitmap);
        }else if(kindOfEffect.equalsIgnoreCase(SHINE_SOFT)){
            return BitmapEncoder.shineSoft(originalBitmap);
        }else if(kindOfEffect.equalsIgnoreCase(GREYSCALE)){
            return BitmapEncoder.greyscaleBitmap(originalBitmap);
        }else if(kindOfEffect.equalsIgnoreCase(CONTRAS)){
            return BitmapEncoder.doContrast(originalBitmap,80);
        }else if(kindOfEffect.equalsIgnoreCase(SEPIA_RED)){
            // The three sepia variants use the same call and differ only in their arguments: red
            // passes 60, .6, .2, .1; blue passes 80, .1, .3, .1; yellow passes 50, .6, .4, .1.
            return BitmapEncoder.createSepiaToningEffect(originalBitmap, 60, .6, .2, .1);
        }else if(kindOfEffect.equalsIgnoreCase(SEPIA_BLUE)){
            return BitmapEncoder.createSepiaToningEffect(originalBitmap, 80, .1, .3, .1);
        }else if(kindOfEffect.equalsIgnoreCase(SEPIA_YELLOW)){
            return BitmapEncoder.createSepiaToningEffect(originalBitmap, 50, .6, .4, .1);
        }else if(kindOfEffect.equalsIgnoreCase(SWAP)){
            return BitmapEncoder.rgbTobgrBitmap(originalBitmap);
        }else if(kindOfEffect.equalsIgnoreCase(WARM_RED)){
            // The three warm variants differ only in the int argument, 1, 2 or 3, and the float,
            // which is 0.3 for WARM_RED and 0.2 for the other two.
            return BitmapEncoder.boost(originalBitmap,1,0.3f);
        }else if(kindOfEffect.equalsIgnoreCase(WARM_GREEN)){
            return BitmapEncoder.boost(originalBitmap,2,0.2f);
        }else if(kindOfEffect.equalsIgnoreCase(WARM_BLUE)){
            return BitmapEncoder.boost(originalBitmap,3,0.2f);
        }else if(kindOfEffect.equalsIgnoreCase(POLAROID)){
            return BitmapEncoder.polaroidBitmap(originalBitmap);
        }
        // Fallback reached by NORMAL and by any unrecognised name.
        return  Bitmap.createBitmap(originalBitmap);//normal
    }

    /**
     * return collection of effect as arraylist
     * @param originalBitmap the bitmap which converted into several effect
     * @param mode not used, the full effect list is always returned
     * @return collection of arraylist of Grid Item
     */
    public static ArrayList<GridItem> getListEffectItem(Bitmap originalBitmap,int mode){
        // Every item costs a full filter pass over originalBitmap, so one call produces fourteen
        // bitmaps the size of the input. Time and memory grow with the source size times fourteen.
        // mode is never read.
        ArrayList<GridItem> listResult = new ArrayList<GridItem>();
        //add normal
        GridItem item = new GridItem();
        // Each label equals the key that getPhotoEffect matches, so passing item.text back to it
        // with the same source reproduces that item's bitmap.
        item.text = NORMAL;
        item.gbr = getPhotoEffect(originalBitmap,NORMAL);
        listResult.add(item);
        //add shine overlay
        item = new GridItem();
        item.text = SHINE_OVERLAY;
        item.gbr = getPhotoEffect(originalBitmap,SHINE_OVERLAY);
        listResult.add(item);
        //add shine screen
        item = new GridItem();
        item.text = SHINE_SCREEN;
        item.gbr = getPhotoEffect(originalBitmap,SHINE_SCREEN);
        listResult.add(item);
        //add shine soft
        item = new GridItem();
        item.text = SHINE_SOFT;
        item.gbr = getPhotoEffect(originalBitmap,SHINE_SOFT);
        listResult.add(item);
        //add greyscale
        item = new GridItem();
        item.text = GREYSCALE;
        item.gbr = getPhotoEffect(originalBitmap,GREYSCALE);
        listResult.add(item);
        //add contrast
        item = new GridItem();
        item.text = CONTRAS;
        item.gbr = getPhotoEffect(originalBitmap,CONTRAS);
        listResult.add(item);
        //add polaroid
        item = new GridItem();
        item.text = POLAROID;
        item.gbr = getPhotoEffect(originalBitmap,POLAROID);
        listResult.add(item);
        //add sepia_red
        item = new GridItem();
        item.text = SEPIA_RED;
        item.gbr = getPhotoEffect(originalBitmap,SEPIA_RED);
        listResult.add(item);
        //add sepia blue
        item = new GridItem();
        item.text = SEPIA_BLUE;
        item.gbr = getPhotoEffect(originalBitmap,SEPIA_BLUE);
        listResult.add(item);
        //add sepia yellow
        item = new GridItem();
        item.text = SEPIA_YELLOW;
        item.gbr = getPhotoEffect(originalBitmap,SEPIA_YELLOW);
        listResult.add(item);
        //add swap
        item = new GridItem();
        item.text = SWAP;
        item.gbr = getPhotoEffect(originalBitmap,SWAP);
        listResult.add(item);
        //add warm_red
        item = new GridItem();
        item.text = WARM_RED;
        item.gbr = getPhotoEffect(originalBitmap,WARM_RED);
        listResult.add(item);
        //add warm_green
        item = new GridItem();
        item.text = WARM_GREEN;
        item.gbr = getPhotoEffect(originalBitmap,WARM_GREEN);
        listResult.add(item);
        //add warm_blue
        item = new GridItem();
        item.text = WARM_BLUE;
        item.gbr = getPhotoEffect(originalBitmap,WARM_BLUE);
        listResult.add(item);
        // The list follows insertion order: NORMAL, the three shine effects, greyscale, contrast,
        // polaroid, the three sepias, swap, then the three warm effects. This differs from the
        // branch order in getPhotoEffect.
        return listResult;
    }
}
