/*
 * Draws a round countdown: a full rim circle, an arc over it that starts at the top and sweeps
 * clockwise by progress degrees, and the text centered inside. The setters only store values and
 * refresh asks for a redraw, so callers set both first and then call refresh.
 */
package com.teldezo.quiz.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The question timer: a ring whose arc covers progress degrees (0 to 360) around the seconds
 * text.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String text = "";
    /**
     * Sweep of the bar in degrees: 0 draws no bar and 360 draws a full ring.
     */
    private int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.parseColor("#5A4A8A"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.parseColor("#FFC107"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Redraws the wheel with the text and progress set last.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200x100 view, size is 100 and stroke is 10, so the bounds run from (60,10) to
        // (140,90). Insetting by the stroke keeps the centered stroke inside the view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 3f);
        bounds.set((getWidth() - size) / 2f + stroke, (getHeight() - size) / 2f + stroke,
                (getWidth() + size) / 2f - stroke, (getHeight() + size) / 2f - stroke);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Angle -90 is twelve o'clock, so the bar grows clockwise from the top.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs sit centered.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
