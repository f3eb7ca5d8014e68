// Stand-in for iText 5's com.itextpdf.text.Document: the document being written, as OpenPDF's
// Document (open, add, close, the addTitle/addAuthor... metadata and getPageSize come from it).
package com.itextpdf.text;

import com.lowagie.text.DocListener;

public class Document extends com.lowagie.text.Document {
    // The document OpenPDF lays the pages out in; it is the one that counts the pages.
    private com.lowagie.text.Document layout;

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    @Override
    public void addDocListener(DocListener listener) {
        super.addDocListener(listener);
        if (listener instanceof com.lowagie.text.Document) {
            layout = (com.lowagie.text.Document) listener;
        }
    }

    /** The number of the page being written, as the page events read it. */
    @Override
    public int getPageNumber() {
        return layout != null ? layout.getPageNumber() : super.getPageNumber();
    }
}
