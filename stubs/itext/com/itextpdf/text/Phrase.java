// Stand-in for iText 5's com.itextpdf.text.Phrase: a run of chunks, as OpenPDF's Phrase (add of
// a String, Chunk or Phrase and setFont come from it).
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {
    public Phrase() {
        super();
    }

    public Phrase(String string) {
        super(string);
    }

    public Phrase(String string, Font font) {
        super(string, font);
    }
}
