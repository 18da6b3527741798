package com.fendedex.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of a row in the FlowLayout
 */
final class FlowRow {
    private final List<View> views = new ArrayList<View>(); //The views list in the row.
    private final int maxSize;
    private final LayoutConfiguration layoutConfig;
    private int totalMain = 0;
    private int totalCross = 0;

    /**
     * The row information.
     */
    private int lineStart;
    private int lineEnd;
    private int lineMaxSize;
    private int lineCrossSize;

    /**
     * @param maxSize The max size of the row which can be used to fill views.
     * @param layoutConfig The layout configuration.
     */
    public FlowRow(final int maxSize, final LayoutConfiguration layoutConfig) {
        this.maxSize = maxSize;
        this.layoutConfig = layoutConfig;
    }

    public final void appendView(View view) {
        this.insertView(views.size(), view);
    }

    /**
     * lineStart moves to the previous lineEnd plus this view's length, and lineEnd adds its
     * spacing. Example: end 0, length 40, spacing 8 gives start 40, end 48. lineMaxSize includes
     * spacing thickness; lineCrossSize does not.
     */
    public final void insertView(int index, View view) {
        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams)view.getLayoutParams();

        views.add(index, view);
        lineStart = lineEnd + lp.getLength();
        lineEnd = lineStart + lp.getSpacingLength();
        lineMaxSize = Math.max(lineMaxSize, lp.getThickness()+lp.getSpacingThickness());
        lineCrossSize = Math.max(lineCrossSize, lp.getThickness());
    }

    /**
     * Gets whether the measured view can be filled in the row.
     *
     * @param view The view to be filled in.
     * @return true if the view can be filled in the row. False otherwise.
     */
    public final boolean fitsInLine(View view) {
        // orientation 0 is horizontal
        int viewEnd = lineEnd + ((this.layoutConfig.getOrientation() == 0) ? view.getMeasuredWidth() : view.getMeasuredHeight());
        return viewEnd <= this.maxSize;
    }

    public final int getTotalMain() {
        return totalMain;
    }

    public final int getLineMaxSize() {
        return lineMaxSize;
    }

    public final int getLineStart() {
        return lineStart;
    }

    public final int getTotalCross() {
        return totalCross;
    }

    public final List<View> getViews() {
        return views;
    }

    /**
     * Keeps the spacing part (max − cross) fixed. Example: max 30, cross 24, set to 40 gives cross
     * 34.
     */
    public final void setLineMaxSize(int lineMaxSize) {
        int spacingSize = this.lineMaxSize-this.lineCrossSize;
        this.lineMaxSize = lineMaxSize;
        this.lineCrossSize = lineMaxSize-spacingSize;
    }

    /**
     * Keeps the width lineEnd − lineStart. Example: start 40, end 48, moved to 100 gives end 108.
     */
    public final void setLineStart(int lineStart) {
        int oldLineWidth = lineEnd-this.lineStart;
        this.lineStart = lineStart;
        lineEnd = this.lineStart+oldLineWidth;
    }

    public final void addTotalMain(int totalMain) {
        this.totalMain += totalMain;
    }

    public final void addTotalCross(int totalCross) {
        this.totalCross += totalCross;
    }


}
