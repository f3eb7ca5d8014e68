// Stand-in for iText 5's com.itextpdf.text.PageSize: the page sizes the callers use, in points.
package com.itextpdf.text;

public class PageSize {
    // ISO A4, 210 x 297 mm.
    public static final Rectangle A4 = new Rectangle(595, 842);
}
