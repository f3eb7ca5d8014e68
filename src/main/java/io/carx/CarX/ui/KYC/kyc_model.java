/*
 * Holds one slider page's image, either as a Uri for Glide or as a Drawable, plus an optional
 * placeholder Drawable.
 */
package io.carx.CarX.ui.KYC;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class kyc_model
{
    private Uri image;
    private Drawable image1;
    private Drawable placeholder;
    public kyc_model(Uri image)
    {
        this.image = image;
    }
    /**
     * Sets the Drawable that kyc_Adapter shows when its mode is not 0; the Uri constructor leaves
     * it null.
     */
    public void kyc_model1(Drawable image) {
        this.image1 = image;
    }
    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }
    public Uri getImage() {
        return image;
    }
    public Drawable getImage1() {
        return image1;
    }
    public Drawable getPlaceholder() {
        return placeholder;
    }
}
