// Stand-in for MPAndroidChart (com.github.mikephil.charting): a View that draws one data set as pie slices
// (arcs by share of the total, in the data set's colours), an optional hole and the value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieChart extends Chart<PieData> {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values reach the formatter as shares of the total (0 to 100) instead of raw values. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the translucent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** No centre text is ever set here, so nothing is drawn for it. */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Angle in degrees (0 = three o'clock, clockwise) where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Touch rotation is not handled by this stand-in; the flag is kept. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = data.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        if (total <= 0f) return;

        float radius = Math.min(content.width(), content.height()) / 2f - dp(set.getSelectionShift());
        if (radius <= 0f) return;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float gap = (set.getEntryCount() > 1) ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;

        slicePaint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2f, Math.max(0f, sweep - gap), true, slicePaint);
            angle += sweep;
        }

        if (drawHole) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slicePaint);
        }

        if (!set.isDrawValuesEnabled()) return;
        IValueFormatter formatter = (set.getValueFormatter() != null) ? set.getValueFormatter() : data.getValueFormatter();
        textPaint.setTextSize(dp(data.getValueTextSize()));
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.7f;
        angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getY()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float value = usePercentValues ? Math.abs(entry.getY()) / total * 100f : entry.getY();
            String label = formatValue(formatter, value, entry, 0);
            float x = cx + (float) (labelRadius * Math.cos(mid));
            float y = cy + (float) (labelRadius * Math.sin(mid)) - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(label, x, y, textPaint);
            angle += sweep;
        }
    }
}
