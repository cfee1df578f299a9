package dev.torrato.hardcorecreative.client;

/** An axis-aligned rectangle, used for hit-testing real on-screen geometry. */
record Spot(int left, int top, int right, int bottom) {
    /** The empty rectangle. */
    static final Spot NOWHERE = new Spot(0, 0, 0, 0);

    /**
     * Built from a size, so Spot.of(10, 20, 30, 16) spans 10 to 40 across and 20 to 36 down.
     */
    static Spot of(int left, int top, int width, int height) {
        return new Spot(left, top, left + width, top + height);
    }

    /**
     * A negative or zero size is not real, so NOWHERE and inverted boxes never match a hit test.
     */
    boolean real() {
        return right > left && bottom > top;
    }

    int width() {
        return right - left;
    }

    int height() {
        return bottom - top;
    }

    int centreX() {
        // This uses integer halving, so an odd width rounds the centre toward the left.
        return (left + right) / 2;
    }

    /** This spot, stretched outward by {@code by} pixels on every side. */
    Spot grown(int by) {
        return new Spot(left - by, top - by, right + by, bottom + by);
    }
}
