/*
 * Immutable holder of a heading, a description and an int image value, all fixed by the
 * constructor and exposed read-only.
 */
package io.carx.CarX.ui.PromotePremium;

/**
 * One premium feature shown by the promotion dialog: heading, description and picture.
 */
public class PromotePremium {
    private final String heading;
    private final String description;
    /**
     * Kept as a plain int; nothing here checks that it names a real resource.
     */
    private final int image;

    public PromotePremium(String heading, String description, int image) {
        this.heading = heading;
        this.description = description;
        this.image = image;
    }

    public String getHeading() {
        return heading;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }
}
