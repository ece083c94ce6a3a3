// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.components;

/** The horizontal axis: where its labels go and how far they are rotated. */
public class XAxis extends AxisBase {
    /** Where the labels are drawn relative to the plot area. */
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle = 0f;

    public void setPosition(XAxisPosition position) { this.position = position; }
    public XAxisPosition getPosition() { return position; }

    /** Degrees; negative turns the labels counter-clockwise. */
    public void setLabelRotationAngle(float degrees) { labelRotationAngle = degrees; }
    public float getLabelRotationAngle() { return labelRotationAngle; }
}
