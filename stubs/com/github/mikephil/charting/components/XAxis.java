// Stand-in for MPAndroidChart's XAxis (not served by the registry): label position, rotation and measured label size.
package com.github.mikephil.charting.components;

/**
 * Declares no constructor, so no 4 dp y offset is set, unlike MPAndroidChart's XAxis.
 */
public class XAxis extends AxisBase {
    public int mLabelWidth = 1;
    public int mLabelHeight = 1;
    private float mLabelRotationAngle = 0f;
    private boolean mAvoidFirstLastClipping = false;
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    public XAxisPosition getPosition() { return mPosition; }

    public void setPosition(XAxisPosition pos) { mPosition = pos; }

    public float getLabelRotationAngle() { return mLabelRotationAngle; }

    public void setLabelRotationAngle(float angle) { mLabelRotationAngle = angle; }

    public void setAvoidFirstLastClipping(boolean enabled) { mAvoidFirstLastClipping = enabled; }

    public boolean isAvoidFirstLastClippingEnabled() { return mAvoidFirstLastClipping; }
}
