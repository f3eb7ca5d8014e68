package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis: where the bar labels go (below the bars, or inside the
 * chart at its bottom), their rotation, and edge clipping.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM, BOTTOM_INSIDE
    }

    /**
     * The library's default position is TOP, and it also offers TOP_INSIDE and BOTH_SIDED.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private float labelRotationAngle;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Label rotation in degrees, clockwise. */
    public void setLabelRotationAngle(float angle) {
        this.labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
