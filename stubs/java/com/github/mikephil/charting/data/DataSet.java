// Stand-in for MPAndroidChart (com.github.mikephil.charting): entries with their colours, label and value formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private List<T> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private IValueFormatter valueFormatter = null;

    public DataSet(List<T> values, String label) {
        this.values = (values != null) ? values : new ArrayList<T>();
        this.label = label;
        colors.add(Color.DKGRAY);
    }

    public void setValues(List<T> values) {
        this.values = (values != null) ? values : new ArrayList<T>();
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    /** One colour per entry, in entry order; a shorter list repeats. */
    public void setColors(List<Integer> colors) {
        // Copies the list and keeps the old colours on null or empty input, where the library
        // stores the given list as is.
        this.colors = (colors != null && !colors.isEmpty()) ? new ArrayList<>(colors) : this.colors;
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Null when unset; the library returns its default value formatter instead.
        return valueFormatter;
    }
}
