// Stand-in for MPAndroidChart (com.github.mikephil.charting): a highlighted value (type only; the callers pass null).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
