// Stand-in for MPAndroidChart (com.github.mikephil.charting): a View that draws bar data sets as bars
// (in the data set's colours) with value labels through the data set's formatter, x labels through the
// x axis' formatter and y labels through each y axis' formatter. No touch, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Leaves room for axis labels and value labels, maps entry x and y linearly into what is left,
 * then draws background, grid and axis lines, bars with values, and axis labels in that order.
 * Zoom, pinch and scale settings are only stored, since nothing here handles touch.
 */
public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom = false;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = false;
    private boolean fitBars = false;
    private float scaleMinX = 1f, scaleMinY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Value labels are drawn only while fewer entries than this are shown. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Leaves half a bar of room at both ends, so the outer bars are drawn whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** Smallest zoom; this stand-in never zooms, so it always draws at scale 1. */
    public void setScaleMinima(float scaleX, float scaleY) {
        scaleMinX = Math.max(1f, scaleX);
        scaleMinY = Math.max(1f, scaleY);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        float axisText = dp(10f);
        float valueText = dp(data.getValueTextSize());
        float pad = dp(4f);

        float yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        // The top is the highest value with no headroom, while MPAndroidChart leaves space above
        // the data by default.
        float yMax = Math.max(data.getYMax(), yMin);
        if (yMax <= yMin) yMax = yMin + 1f;
        float[] yLabels = new float[axisLeft.getLabelCount()];
        for (int i = 0; i < yLabels.length; i++) {
            yLabels[i] = yMin + i * (yMax - yMin) / (yLabels.length - 1);
        }

        textPaint.setTextSize(axisText);
        RectF plot = new RectF(content);
        if (drawsLabels(axisLeft)) plot.left += widest(axisLeft, yLabels) + pad;
        if (drawsLabels(axisRight)) plot.right -= widest(axisRight, yLabels) + pad;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (drawsLabels(xAxis)) {
            if (xBottom) plot.bottom -= axisText + pad;
            else plot.top += axisText + pad;
        }
        if (drawValueAboveBar) plot.top += valueText + pad;
        if (plot.width() <= 0 || plot.height() <= 0) return;

        // Without fitBars the range is still widened by half a bar, so the outer bars are drawn
        // whole; MPAndroidChart widens it only with fitBars, by half the bar width, and otherwise
        // cuts the outer bars.
        float half = (fitBars || data.getXMax() == data.getXMin()) ? 0.5f : BAR_WIDTH / 2f;
        float xMin = data.getXMin() - half;
        float xMax = data.getXMax() + half;

        if (drawGridBackground) {
            barPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, barPaint);
        }

        // grid and axis lines
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(dp(1f));
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            for (float v : yLabels) {
                float y = mapY(v, yMin, yMax, plot);
                canvas.drawLine(plot.left, y, plot.right, y, linePaint);
            }
        }
        float[] xLabels = xPositions(data.getXMin(), data.getXMax());
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float v : xLabels) {
                float x = mapX(v, xMin, xMax, plot);
                canvas.drawLine(x, plot.top, x, plot.bottom, linePaint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xBottom ? plot.bottom : plot.top;
            canvas.drawLine(plot.left, y, plot.right, y, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, linePaint);
        }

        // bars and their values
        int entries = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            entries += data.getDataSetByIndex(s).getEntryCount();
        }
        float base = Math.max(yMin, Math.min(0f, yMax));
        float baseY = mapY(base, yMin, yMax, plot);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            IValueFormatter formatter = (set.getValueFormatter() != null) ? set.getValueFormatter() : data.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = mapX(entry.getX() - BAR_WIDTH / 2f, xMin, xMax, plot);
                float right = mapX(entry.getX() + BAR_WIDTH / 2f, xMin, xMax, plot);
                float top = mapY(Math.max(entry.getY(), yMin), yMin, yMax, plot);
                if (drawBarShadow) {
                    barPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, plot.top, right, plot.bottom, barPaint);
                }
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, baseY), right, Math.max(top, baseY), barPaint);
                if (set.isDrawValuesEnabled() && entries < maxVisibleValueCount) {
                    textPaint.setTextSize(valueText);
                    textPaint.setColor(data.getValueTextColor());
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    String label = formatValue(formatter, entry.getY(), entry, s);
                    float y = drawValueAboveBar ? Math.min(top, baseY) - pad : Math.min(top, baseY) + pad + valueText;
                    canvas.drawText(label, (left + right) / 2f, y, textPaint);
                }
            }
        }

        // axis labels
        textPaint.setTextSize(axisText);
        textPaint.setColor(Color.BLACK);
        float middle = (textPaint.ascent() + textPaint.descent()) / 2f;
        if (drawsLabels(axisLeft)) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v : yLabels) {
                canvas.drawText(axisLabel(axisLeft, v), plot.left - pad, mapY(v, yMin, yMax, plot) - middle, textPaint);
            }
        }
        // The right axis reuses the left axis's range and label values, so its own minimum and
        // label count are not applied, unlike MPAndroidChart, where each y axis computes its own.
        if (drawsLabels(axisRight)) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (float v : yLabels) {
                canvas.drawText(axisLabel(axisRight, v), plot.right + pad, mapY(v, yMin, yMax, plot) - middle, textPaint);
            }
        }
        if (drawsLabels(xAxis)) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            float y = xBottom ? plot.bottom + pad - textPaint.ascent() : plot.top - pad - textPaint.descent();
            for (float v : xLabels) {
                canvas.drawText(axisLabel(xAxis, v), mapX(v, xMin, xMax, plot), y, textPaint);
            }
        }
    }

    /** X positions that get a label: from the first to the last entry, one step apart, at most the label count. */
    private float[] xPositions(float from, float to) {
        float step = xAxis.isGranularityEnabled() && xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
        int count = (int) Math.floor((to - from) / step) + 1;
        while (count > xAxis.getLabelCount()) {
            step *= 2f;
            count = (int) Math.floor((to - from) / step) + 1;
        }
        float[] positions = new float[count];
        for (int i = 0; i < count; i++) {
            positions[i] = from + i * step;
        }
        return positions;
    }

    private static boolean drawsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private static String axisLabel(AxisBase axis, float value) {
        if (axis.getValueFormatter() != null) return axis.getValueFormatter().getFormattedValue(value, axis);
        return plainNumber(value);
    }

    private float widest(AxisBase axis, float[] values) {
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, textPaint.measureText(axisLabel(axis, v)));
        }
        return width;
    }

    private static float mapX(float x, float xMin, float xMax, RectF plot) {
        return plot.left + (x - xMin) / (xMax - xMin) * plot.width();
    }

    private static float mapY(float y, float yMin, float yMax, RectF plot) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }
}
