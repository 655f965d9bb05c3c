// Stand-in for MPAndroidChart (com.github.mikephil.charting): base of a chart's parts (description, legend, axes).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
