// Stand-in for MPAndroidChart's Description (not served by the registry): the chart's corner text, which this stand-in never draws.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
}
