// Stand-in for MPAndroidChart (com.github.mikephil.charting): a chart's data sets, their value range and value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;
    private float yMin = 0f, yMax = 0f, xMin = 0f, xMax = 0f;
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter = null;

    public ChartData(List<T> dataSets) {
        this.dataSets = (dataSets != null) ? dataSets : new ArrayList<T>();
        notifyDataChanged();
    }

    /** Recomputes the x and y range after the entries changed. */
    public void notifyDataChanged() {
        boolean first = true;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (first) {
                    yMin = yMax = e.getY();
                    xMin = xMax = e.getX();
                    first = false;
                } else {
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                }
            }
        }
        // With no entries the range becomes all zero here; the library leaves its extreme starting
        // values in place.
        if (first) {
            yMin = yMax = xMin = xMax = 0f;
        }
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /** Size of the value labels, in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** Used for every data set that has no formatter of its own. */
    public void setValueFormatter(IValueFormatter formatter) {
        // Stored as a fallback that drawing reads, unlike the library, which copies the formatter
        // into every data set.
        valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
