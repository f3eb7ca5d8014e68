package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's ComponentBase: what every chart part (axes, legend, description)
 * shares here: whether it is drawn, and a vertical offset in dp.
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    /**
     * This starts at 0 and stays in dp here, while the library starts at 5 dp and converts the
     * value it is given to pixels.
     */
    private float yOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setYOffset(float dp) {
        this.yOffset = dp;
    }

    public float getYOffset() {
        return yOffset;
    }
}
