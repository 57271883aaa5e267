/*
 * Draws a drawable line between RecyclerView items: under each visible child in a vertical list,
 * or to the right of each child in a horizontal one. It also reserves matching space after every
 * item so the line does not cover the next one. The orientation set in the constructor decides
 * both the drawing path and the offsets. Every method catches its own exceptions and records the
 * message in the Realtime Database under notification/error/<uid>/<millis> instead of rethrowing.
 */
package com.welmeno.deft.android.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private DatabaseReference localRef = null;
    private Drawable mDivider;
    /**
     * Starts at 0, which equals HORIZONTAL_LIST, and keeps its old value when setOrientation gets
     * an invalid number.
     */
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation)
    {
        try
        {
            mDivider = context.getResources().getDrawable(R.drawable.line_divider);
            localRef = GlobalApplication.firebaseRef;
            setOrientation(orientation);
        } catch (Exception e)
        {
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child(String.valueOf(System.currentTimeMillis()))
                    .setValue(e.getMessage());
        }
    }

    /**
     * Only 0 and 1 are accepted. Any other value throws and is caught here, so it is logged and
     * the previous orientation stays in force.
     */
    public void setOrientation(int orientation)
    {
        try
        {
            if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST)
            {
                throw new IllegalArgumentException("invalid orientation");
            }

            mOrientation = orientation;
        } catch (Exception e)
        {
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child(String.valueOf(System.currentTimeMillis()))
                    .setValue(e.getMessage());
        }
    }

    /**
     * Any value other than VERTICAL_LIST is drawn horizontally. RecyclerView reaches this
     * two-argument form through the default three-argument onDraw of ItemDecoration.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent)
    {
        try
        {
            if (mOrientation == VERTICAL_LIST)
            {
                drawVertical(c, parent);
            } else
            {
                drawHorizontal(c, parent);
            }
        } catch (Exception e)
        {
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child(String.valueOf(System.currentTimeMillis()))
                    .setValue(e.getMessage());
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent)
    {
        try
        {
            // The line spans the list's width inside its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each line starts just below the child's bottom margin. A child ending at 200 px
                // with an 8 px margin and a 2 px tall drawable gets a line from 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } catch (Exception e)
        {
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child(String.valueOf(System.currentTimeMillis()))
                    .setValue(e.getMessage());
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent)
    {
        try
        {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Mirrors drawVertical: each line starts past the child's right margin, is as wide
                // as the drawable and spans the padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } catch (Exception e)
        {
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child(String.valueOf(System.currentTimeMillis()))
                    .setValue(e.getMessage());
        }
    }

    /**
     * Reached through the default four-argument getItemOffsets of ItemDecoration, which passes the
     * child's layout position.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
    {
        try
        {
            if (mOrientation == VERTICAL_LIST)
            {
                // The space reserved here equals the drawable size used by the draw methods, so
                // lines fill exactly the gap after each item.
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else
            {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        } catch (Exception e)
        {
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child(String.valueOf(System.currentTimeMillis()))
                    .setValue(e.getMessage());
        }
    }
}
