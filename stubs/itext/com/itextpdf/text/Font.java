// Stand-in for iText 5's com.itextpdf.text.Font: one of the standard PDF fonts with size, style
// and colour, handed on to OpenPDF's Font. BOLD, NORMAL and the other styles come from OpenPDF.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    /**
     * iText 5's FontFamily also has UNDEFINED, which is missing here.
     */
    public enum FontFamily {
        COURIER(com.lowagie.text.Font.COURIER),
        HELVETICA(com.lowagie.text.Font.HELVETICA),
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN),
        SYMBOL(com.lowagie.text.Font.SYMBOL),
        ZAPFDINGBATS(com.lowagie.text.Font.ZAPFDINGBATS);

        final int code;

        FontFamily(int code) {
            this.code = code;
        }
    }

    public Font(FontFamily family, float size, int style) {
        super(family.code, size, style);
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.code, size, style, color);
    }
}
