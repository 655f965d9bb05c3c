// Stand-in for MPAndroidChart (com.github.mikephil.charting): base chart View; holds the data, description,
// legend and extra offsets, and lets the subclass draw the data into the content area.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data = null;
    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Highlight[] highlighted = null;
    private boolean highlightPerTap = true;
    private float extraLeft = 0f, extraTop = 0f, extraRight = 0f, extraBottom = 0f;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The range is read on every draw, so a redraw is all a change needs. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** No animation: the chart is drawn at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Extra room around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewPortHandler.setChartDimens(getWidth(), getHeight());
        viewPortHandler.restrainViewPort(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getPaddingRight() + dp(extraRight), getPaddingBottom() + dp(extraBottom));
        RectF content = new RectF(viewPortHandler.getContentRect());
        if (content.width() <= 0 || content.height() <= 0) return;
        if (data != null && data.getDataSetCount() > 0) {
            drawChart(canvas, content);
        }
        if (description.isEnabled() && description.getText() != null && description.getText().length() > 0) {
            textPaint.setTextSize(dp(8f));
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, content.bottom - textPaint.descent(), textPaint);
        }
    }

    /** Draws the data into the content area (data is set and has at least one data set). */
    protected abstract void drawChart(Canvas canvas, RectF content);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The label of one value: through the formatter when there is one, else the plain number. */
    protected String formatValue(IValueFormatter formatter, float value, Entry entry, int dataSetIndex) {
        if (formatter != null) return formatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        return plainNumber(value);
    }

    protected static String plainNumber(float value) {
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.valueOf(Math.round(value * 100f) / 100f);
    }
}
