// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable: a table of cells, as OpenPDF's PdfPTable
// (addCell, setWidthPercentage, setTotalWidth, setHeaderRows come from it).
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {
    public PdfPTable(int numColumns) {
        super(numColumns);
    }
}
