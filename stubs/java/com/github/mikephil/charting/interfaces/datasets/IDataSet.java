// Stand-in for MPAndroidChart (com.github.mikephil.charting): what a chart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    int getColor(int index);

    boolean isDrawValuesEnabled();

    IValueFormatter getValueFormatter();
}
