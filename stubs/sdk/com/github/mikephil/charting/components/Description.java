// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.components;

/** A caption drawn at the bottom right of the plot area; empty by default, so nothing is drawn. */
public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) { this.text = text != null ? text : ""; }
    public String getText() { return text; }
}
