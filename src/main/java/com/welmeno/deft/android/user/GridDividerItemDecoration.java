/*
 * Draws grid dividers for a RecyclerView. getItemOffsets reserves room below every item and to the
 * right of each item outside the last column, and onDraw paints the two drawables into that room.
 * Both methods use the same column test on the adapter position.
 */
package com.welmeno.deft.android.user;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mHorizontalDivider;
    private Drawable mVerticalDivider;
    /**
     * The column count must be above zero, because both column tests use it with %, and zero would
     * throw ArithmeticException.
     */
    private int mNumColumns;

    public GridDividerItemDecoration(Drawable horizontalDivider, Drawable verticalDivider, int numColumns) {
        mHorizontalDivider = horizontalDivider;
        mVerticalDivider = verticalDivider;
        mNumColumns = numColumns;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The horizontal divider sits just below each item, spans the item's full width, and
            // fills the bottom gap that getItemOffsets left.
            int top = child.getBottom();
            mHorizontalDivider.setBounds(child.getLeft(), top, child.getRight(), top + mHorizontalDivider.getIntrinsicHeight());
            mHorizontalDivider.draw(c);
            // Example with 3 columns: positions 0 and 1 get a right-hand divider, while position 2
            // gives (2+1)%3 == 0 and gets none.
            if ((parent.getChildAdapterPosition(child) + 1) % mNumColumns != 0) {
                int left = child.getRight();
                mVerticalDivider.setBounds(left, child.getTop(), left + mVerticalDivider.getIntrinsicWidth(), child.getBottom());
                mVerticalDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean lastColumn = (parent.getChildAdapterPosition(view) + 1) % mNumColumns == 0;
        outRect.set(0, 0, lastColumn ? 0 : mVerticalDivider.getIntrinsicWidth(), mHorizontalDivider.getIntrinsicHeight());
    }
}
