// Stand-in for iText 5's com.itextpdf.text.BaseColor: an RGB colour, which OpenPDF takes as a
// java.awt.Color.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);
    public static final BaseColor RED = new BaseColor(255, 0, 0);
    public static final BaseColor BLUE = new BaseColor(0, 0, 255);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
