// Stand-in for iText 5's com.itextpdf.text.Anchor: text that links to the reference set with
// setReference, as OpenPDF's Anchor.
package com.itextpdf.text;

public class Anchor extends com.lowagie.text.Anchor {
    public Anchor(String string, Font font) {
        super(string, font);
    }
}
