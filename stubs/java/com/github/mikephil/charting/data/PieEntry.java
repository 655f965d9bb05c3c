// Stand-in for MPAndroidChart (com.github.mikephil.charting): one pie slice of the given value.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value) {
        super(0f, value, null);
    }
}
