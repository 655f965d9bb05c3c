/*
 * Crops a bitmap to its centered square and redraws that square as an anti-aliased circle, which
 * Picasso shows in place of the source. The square is painted through a clamped bitmap shader onto
 * a new bitmap of the same size, and the intermediate square is recycled afterwards. Any exception
 * is logged and null is returned.
 */
package com.teldezo.quiz.ui.circle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.common.log.ErrorLogger;
import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {
    private static final String TAG = CircleTransform.class.getSimpleName();

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = null;
        try {
            int size = Math.min(source.getWidth(), source.getHeight());

            // The offsets center the crop on the longer side: a 300x200 source gives size 200, x
            // 50 and y 0.
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can hand back the source itself when nothing is cropped, so the source
            // is recycled only when a separate square exists.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // Falls back to ARGB_8888 when the source reports no config, so the result has an
            // alpha channel for the corners outside the circle.
            Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
            result = Bitmap.createBitmap(size, size, config);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // A radius of half the side, centered at (r, r), touches all four edges: for size 200
            // the circle is centered at (100, 100) with radius 100.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "transform", e);
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this fixed key to tell cached results of this transformation apart from
        // results of others.
        return "circle";
    }
}
