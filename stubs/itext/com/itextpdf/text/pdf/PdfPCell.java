// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPCell: one table cell, as OpenPDF's PdfPCell
// (addElement, setHorizontalAlignment, setBorder, setPadding come from it).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
    public PdfPCell() {
        super();
    }

    public PdfPCell(Phrase phrase) {
        super(phrase);
    }
}
