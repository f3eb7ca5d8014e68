// Stand-in for iText 5's com.itextpdf.text.Image: a picture read from encoded bytes (PNG, JPEG,
// ...), a copy of the image OpenPDF reads; setAlignment and scaleToFit come from OpenPDF's Image.
package com.itextpdf.text;

import com.lowagie.text.BadElementException;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {
    // Public because OpenPDF copies an image (e.g. when a cell takes it) through this constructor.
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    /**
     * iText 5 also has getInstance(URL) and getInstance(String filename); only bytes here.
     */
    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        return new Image(com.lowagie.text.Image.getInstance(imgb));
    }
}
