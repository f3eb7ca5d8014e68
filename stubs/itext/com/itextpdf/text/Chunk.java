// Stand-in for iText 5's com.itextpdf.text.Chunk: a piece of text in one font, as OpenPDF's
// Chunk.
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk {
    public Chunk(String content) {
        super(content);
    }

    public Chunk(String content, Font font) {
        super(content, font);
    }
}
