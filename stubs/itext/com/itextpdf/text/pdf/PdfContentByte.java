// Stand-in for iText 5's com.itextpdf.text.pdf.PdfContentByte: the page's direct drawing layer,
// handed on to the OpenPDF content the writer gives.
package com.itextpdf.text.pdf;

import com.itextpdf.text.BaseColor;

public class PdfContentByte {
    final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public void setLineWidth(float width) {
        content.setLineWidth(width);
    }

    public void setColorStroke(BaseColor color) {
        content.setColorStroke(color);
    }

    public void moveTo(float x, float y) {
        content.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        content.lineTo(x, y);
    }

    public void stroke() {
        content.stroke();
    }
}
