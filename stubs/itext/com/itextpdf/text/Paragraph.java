// Stand-in for iText 5's com.itextpdf.text.Paragraph: a block of text and nested elements
// (paragraphs, tables, anchors), as OpenPDF's Paragraph (add, setAlignment, setFont come from it).
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {
    public Paragraph() {
        super();
    }

    public Paragraph(String string) {
        super(string);
    }

    public Paragraph(String string, Font font) {
        super(string, font);
    }
}
