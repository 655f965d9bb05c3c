// Stand-in for MPAndroidChart (com.github.mikephil.charting): labels a value as a percentage with one decimal, e.g. "75.0 %".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public class PercentFormatter implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
