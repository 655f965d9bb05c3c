// Stand-in for MPAndroidChart (com.github.mikephil.charting): what an axis draws (line, grid, labels) and how its labels read.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Holds only the on/off switches, step, minimum, label count and formatter; no axis range is
 * computed here.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private float granularity = 1f;
    private boolean granularityEnabled = false;
    private float axisMinimum = 0f;
    private boolean axisMinCustom = false;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter = null;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** Smallest step between two labels; setting it also turns the step on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        axisMinCustom = true;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public boolean isAxisMinCustom() {
        return axisMinCustom;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Returns null when none was set, unlike the library, which hands back its default axis
     * formatter, so callers must handle null.
     */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
