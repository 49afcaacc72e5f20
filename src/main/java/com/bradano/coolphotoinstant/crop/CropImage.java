/*
 * Crops a decoded picture to a user-chosen frame and writes the result back. The activity passes
 * the bitmap and the requested proportions to CropView, and on Save cuts out the rectangle
 * CropView reports, may rescale it, and overwrites the same file as a quality-100 JPEG. CropView
 * keeps the frame in picture pixels. onDraw and onTouchEvent both call fit() first, so drawing and
 * touch use one mapping even after a resize. setImage has to run before the view draws or takes a
 * touch.
 */
package com.bradano.coolphotoinstant.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.coolphotoinstant.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the "image-path" extra with a frame of aspectX:aspectY that the user moves
 * and resizes. Save writes the chosen part, scaled to outputX x outputY when "scale" is set, back to
 * the same path and returns RESULT_OK; Cancel and back leave the file alone.
 */
public class CropImage extends Activity {
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);

        final Bundle extras = getIntent().getExtras();
        final String path = extras.getString("image-path");
        // decodeFile gives null for a missing or unreadable file; the activity then closes without
        // calling setResult, so the caller gets RESULT_CANCELED.
        bitmap = BitmapFactory.decodeFile(path);
        if(bitmap == null){
            finish();
            return;
        }
        cropView = findViewById(R.id.cropView);
        // getInt reads an absent aspect extra as 0, which setImage takes as keeping the picture's
        // own proportions.
        cropView.setImage(bitmap, extras.getInt("aspectX"), extras.getInt("aspectY"));

        findViewById(R.id.cropCancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cropSaveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect r = cropView.getCrop();
                Bitmap part = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
                // Absent size extras read as 0 and so skip the scaling below.
                int outputX = extras.getInt("outputX"), outputY = extras.getInt("outputY");
                // Scaled down always, and up only when scaleUpIfNeeded allows it.
                if(extras.getBoolean("scale") && outputX > 0 && outputY > 0
                        && (extras.getBoolean("scaleUpIfNeeded") || r.width() >= outputX)){
                    part = Bitmap.createScaledBitmap(part, outputX, outputY, true);
                }
                try {
                    // The chosen part replaces the original file; RESULT_OK is set only once
                    // writing and closing succeed, and on an IOException the activity still
                    // finishes with no result set.
                    FileOutputStream out = new FileOutputStream(path);
                    part.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * Shows the picture fitted to the view with the crop frame over it. A drag that starts on a
     * corner resizes the frame with its proportions kept, the opposite corner staying put; one that
     * starts inside moves it. The frame never leaves the picture.
     */
    public static class CropView extends View {
        /**
         * Smallest frame width in picture pixels; the height follows from aspect, e.g. 16 x 8 at
         * 2:1.
         */
        private static final float MIN_SIZE = 16;
        private Bitmap bitmap;
        private float aspect;
        /** The frame, in the picture's own pixels. */
        private final RectF crop = new RectF();
        /** Where the picture is drawn in the view. */
        private final RectF shown = new RectF();
        private float scale;
        /**
         * Set on ACTION_DOWN for the new gesture and cleared when it ends; at most one is true.
         */
        private boolean moving, resizing;
        /**
         * In picture pixels: lastX/lastY is the previous touch, fixedX/fixedY the corner opposite
         * the grabbed one, and dirX/dirY (+1 or -1) point from it towards the grabbed corner.
         */
        private float lastX, lastY, fixedX, fixedY, dirX, dirY;
        private final Paint shade = new Paint();
        private final Paint border = new Paint();

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            shade.setColor(Color.argb(140, 0, 0, 0));
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3);
        }

        void setImage(Bitmap bitmap, int aspectX, int aspectY) {
            this.bitmap = bitmap;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            aspect = (aspectX > 0 && aspectY > 0) ? (float) aspectX / aspectY : (float) w / h;
            // The largest frame of these proportions, centred.
            float cw = Math.min(w, h * aspect), ch = cw / aspect;
            // Example: a 400 x 300 picture asked for 1:1 gets cw = min(400, 300) = 300 and ch =
            // 300, so the frame is (50, 0, 350, 300).
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
            invalidate();
        }

        Rect getCrop() {
            Rect r = new Rect();
            crop.round(r);
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }

        private void fit() {
            // Fits the whole picture with its proportions kept and centred: 500 x 500 in a 1000 x
            // 800 view gives scale = min(2, 1.6) = 1.6, drawn at (100, 0, 900, 800).
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float left = (getWidth() - bitmap.getWidth() * scale) / 2;
            float top = (getHeight() - bitmap.getHeight() * scale) / 2;
            shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            fit();
            canvas.drawBitmap(bitmap, null, shown, null);
            RectF f = new RectF(shown.left + crop.left * scale, shown.top + crop.top * scale,
                    shown.left + crop.right * scale, shown.top + crop.bottom * scale);
            // Full-width strips above and below, side strips only between the frame's top and
            // bottom, so no area is darkened twice.
            canvas.drawRect(shown.left, shown.top, shown.right, f.top, shade);
            canvas.drawRect(shown.left, f.bottom, shown.right, shown.bottom, shade);
            canvas.drawRect(shown.left, f.top, f.left, f.bottom, shade);
            canvas.drawRect(f.right, f.top, shown.right, f.bottom, shade);
            canvas.drawRect(f, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            fit();
            // Touch converted to picture pixels, the space crop lives in.
            float x = (event.getX() - shown.left) / scale, y = (event.getY() - shown.top) / scale;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A corner is hit within 24dp of it.
                    float reach = 24 * getResources().getDisplayMetrics().density / scale;
                    // Dividing by scale turns the on-screen reach into picture pixels, e.g.
                    // density 2 and scale 0.5 give 96.
                    boolean nearLeft = Math.abs(x - crop.left) <= reach, nearRight = Math.abs(x - crop.right) <= reach;
                    boolean nearTop = Math.abs(y - crop.top) <= reach, nearBottom = Math.abs(y - crop.bottom) <= reach;
                    // A corner needs closeness on both axes, so an edge alone does nothing; near
                    // both sides of a small frame, right and bottom win.
                    resizing = (nearLeft || nearRight) && (nearTop || nearBottom);
                    moving = !resizing && crop.contains(x, y);
                    dirX = nearRight ? 1 : -1;
                    dirY = nearBottom ? 1 : -1;
                    fixedX = nearRight ? crop.left : crop.right;
                    fixedY = nearBottom ? crop.top : crop.bottom;
                    lastX = x;
                    lastY = y;
                    // Returning false for a touch outside the frame leaves this view out of the
                    // rest of the gesture.
                    return resizing || moving;
                case MotionEvent.ACTION_MOVE:
                    if (moving) {
                        // Each step is clamped at the picture edge: with crop.left at 10, a drag
                        // of -30 moves only -10.
                        float dx = Math.max(-crop.left, Math.min(x - lastX, w - crop.right));
                        float dy = Math.max(-crop.top, Math.min(y - lastY, h - crop.bottom));
                        crop.offset(dx, dy);
                        lastX = x;
                        lastY = y;
                    } else if (resizing) {
                        // The width is the larger of the horizontal drag and the vertical drag
                        // turned into width, so proportions hold. Example: fixed (100, 100), dir
                        // (1, 1), aspect 2, touch (300, 180) gives max(200, 160) = 200, a frame
                        // (100, 100, 300, 200).
                        float cw = Math.max(dirX * (x - fixedX), dirY * (y - fixedY) * aspect);
                        float maxW = dirX > 0 ? w - fixedX : fixedX;
                        float maxH = dirY > 0 ? h - fixedY : fixedY;
                        // The room from the fixed corner to the picture edge limits the width on
                        // both axes; MIN_SIZE stops a drag back past the fixed corner, where cw
                        // turns negative, from collapsing the frame.
                        cw = Math.max(MIN_SIZE, Math.min(cw, Math.min(maxW, maxH * aspect)));
                        float ch = cw / aspect;
                        // min/max keep left below right and top below bottom whichever corner is
                        // dragged.
                        crop.set(Math.min(fixedX, fixedX + dirX * cw), Math.min(fixedY, fixedY + dirY * ch),
                                Math.max(fixedX, fixedX + dirX * cw), Math.max(fixedY, fixedY + dirY * ch));
                    }
                    invalidate();
                    return true;
                default:
                    moving = resizing = false;
                    return true;
            }
        }
    }
}
