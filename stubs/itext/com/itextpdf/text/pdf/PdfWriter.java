// Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter: writes a Document to a stream as PDF
// through OpenPDF's PdfWriter, and passes OpenPDF's page events on to a PdfPageEventHelper.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {
    private final com.lowagie.text.pdf.PdfWriter writer;
    private final Document document;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer, Document document) {
        this.writer = writer;
        this.document = document;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os), document);
    }

    /** Set it before Document.open(), so the first page's start is seen too. */
    public void setPageEvent(final PdfPageEventHelper event) {
        // OpenPDF's w and d are ignored, and the event gets this writer and the caller's Document,
        // whereas iText 5 passes its internal PdfDocument.
        writer.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
            @Override
            public void onStartPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
                event.onStartPage(PdfWriter.this, document);
            }

            @Override
            public void onEndPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
                event.onEndPage(PdfWriter.this, document);
            }
        });
    }

    public PdfContentByte getDirectContent() {
        return new PdfContentByte(writer.getDirectContent());
    }
}
