// Stand-in for MPAndroidChart's MPPointD (not served by the registry): a double point returned by the transformer.
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
