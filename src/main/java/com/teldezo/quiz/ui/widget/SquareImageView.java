/*
 * Image view that measures normally and then uses the larger of the measured width and height for
 * both sides, so 120x80 becomes 120x120. The measure specs are not consulted again, so the result
 * can exceed what the parent offered.
 */
package com.teldezo.quiz.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        int size = Math.max(width, height);

        setMeasuredDimension(size, size);
    }
}
