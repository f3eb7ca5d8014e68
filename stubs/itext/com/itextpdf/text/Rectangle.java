// Stand-in for iText 5's com.itextpdf.text.Rectangle: a page size in points (and the border
// constants such as NO_BORDER), kept by OpenPDF's Rectangle.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }
}
