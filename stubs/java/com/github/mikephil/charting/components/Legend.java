// Stand-in for MPAndroidChart (com.github.mikephil.charting): a chart's legend (only switched on or off here; not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
