// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPageEventHelper: page events with empty
// defaults; subclasses override what they need. PdfWriter.setPageEvent passes OpenPDF's events on.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

/**
 * iText 5's helper has more events, such as onOpenDocument and onParagraph.
 */
public class PdfPageEventHelper {
    /** Called when a new page is started, before its content. */
    public void onStartPage(PdfWriter writer, Document document) {
    }

    /** Called when a page is finished, before the next one starts. */
    public void onEndPage(PdfWriter writer, Document document) {
    }
}
