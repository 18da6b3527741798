package com.fendedex.model;

/**
 * How a FlowLayout fills its rows.
 */
final class LayoutConfiguration {

    private final int orientation; // 0 is horizontal

    LayoutConfiguration(int orientation) {
        this.orientation = orientation;
    }

    public final int getOrientation() {
        return orientation;
    }
}
