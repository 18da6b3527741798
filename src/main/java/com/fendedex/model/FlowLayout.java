/*
 * Measures every visible child to an equal share of the content width and packs the children into
 * rows, starting a new row when the current one cannot take the next child. onMeasure rebuilds the
 * rows list and stores each child's measured size and margins in its LayoutParams. onLayout places
 * the children from those stored values alone, so it relies on the measure pass before it.
 */
package com.fendedex.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right in rows of {@link #setCellsize(int)} equal cells each.
 */
public class FlowLayout extends ViewGroup {

    private final LayoutConfiguration layoutConfig = new LayoutConfiguration(0);
    private final List<FlowRow> rows = new ArrayList<FlowRow>();
    private int cellsize = 1;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCellsize(int cellsize) {
        this.cellsize = cellsize;
        // The cell width depends on this value, so a new measure pass is needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Example: a 1000 px width with 20 px padding on each side gives maxSize 960; with
        // cellsize 4 each cell is 240.
        int cell = maxSize / cellsize;
        rows.clear();
        FlowRow row = new FlowRow(maxSize, layoutConfig);
        rows.add(row);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children join no row, so onLayout never positions them.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int spacing = lp.leftMargin + lp.rightMargin;
            // The width is forced to the cell minus the horizontal margins, never below 0: a 240
            // cell with 10 px margins on each side gives a 220 px child. The height follows the
            // child's own layout height.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(cell - spacing, 0), MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            lp.length = child.getMeasuredWidth();
            lp.spacingLength = spacing;
            lp.thickness = child.getMeasuredHeight();
            lp.spacingThickness = lp.topMargin + lp.bottomMargin;
            // A row always takes at least one child, so a child that fits in no row still gets a
            // row of its own.
            if (!row.getViews().isEmpty() && !row.fitsInLine(child)) {
                row = new FlowRow(maxSize, layoutConfig);
                rows.add(row);
            }
            row.appendView(child);
        }
        // Total height is the padding plus each row's getLineMaxSize(), clamped by resolveSize to
        // the height spec; the width always takes the full spec size.
        int height = getPaddingTop() + getPaddingBottom();
        for (FlowRow r : rows) {
            height += r.getLineMaxSize();
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        for (FlowRow row : rows) {
            int x = getPaddingLeft();
            for (View child : row.getViews()) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + lp.getLength(), y + lp.topMargin + lp.getThickness());
                // The next child starts after this one's width and both of its margins.
                x += lp.getLength() + lp.getSpacingLength();
            }
            y += row.getLineMaxSize();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass, so ViewGroup converts any other kind through
        // generateLayoutParams before adding the child; the casts in onMeasure and onLayout rely
        // on that.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(new MarginLayoutParams(getContext(), attrs));
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source already has them; plain params get zero margins.
        return new LayoutParams(p instanceof MarginLayoutParams ? (MarginLayoutParams) p : new MarginLayoutParams(p));
    }

    /**
     * A child's size along the row (length) and across it (thickness), each with its margins (spacing).
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Set by onMeasure and read by onLayout; they hold nothing useful before the first
         * measure.
         */
        int length;
        int spacingLength;
        int thickness;
        int spacingThickness;

        LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public int getLength() {
            return length;
        }

        public int getSpacingLength() {
            return spacingLength;
        }

        public int getThickness() {
            return thickness;
        }

        public int getSpacingThickness() {
            return spacingThickness;
        }
    }
}
