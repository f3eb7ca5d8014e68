// Stand-in for iText 5's com.itextpdf.text.Element: the callers only read its alignment
// constants, which are taken over from OpenPDF's Element.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
