package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's StrokeStyle: how a polyline span is painted. The app uses
 * gradientBuilder(fromColor, toColor).build() (route colour running from start to end) for its
 * StyleSpans.
 */
public final class StrokeStyle {

    private final int fromColor;
    private final int toColor;

    private StrokeStyle(int fromColor, int toColor) {
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    /**
     * Only gradients exist here; the Maps SDK StrokeStyle also has colorBuilder and
     * transparentColorBuilder for solid strokes.
     */
    public static Builder gradientBuilder(int fromColor, int toColor) {
        return new Builder(fromColor, toColor);
    }

    public int getFromColor() {
        return fromColor;
    }

    public int getToColor() {
        return toColor;
    }

    public static final class Builder {
        private final int fromColor;
        private final int toColor;

        private Builder(int fromColor, int toColor) {
            this.fromColor = fromColor;
            this.toColor = toColor;
        }

        public StrokeStyle build() {
            return new StrokeStyle(fromColor, toColor);
        }
    }
}
