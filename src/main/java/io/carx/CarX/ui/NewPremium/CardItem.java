/*
 * Immutable pair of an int image resource id and a title string, both set once by the constructor
 * and only read back through the two getters.
 */
package io.carx.CarX.ui.NewPremium;

/**
 * One premium feature card: its picture and title.
 */
public class CardItem {
    private final int imageResId;
    private final String title;

    public CardItem(int imageResId, String title) {
        this.imageResId = imageResId;
        this.title = title;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTitle() {
        return title;
    }
}
