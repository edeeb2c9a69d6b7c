/*
 * Reserves space below each row and paints a line into it. getItemOffsets adds height pixels under
 * every item but the last, and onDraw fills that gap under each attached child with the paint
 * colour. The line runs between the parent's padding plus the inset on each side.
 */
package psy.brian.com.psychologist.ui.widget.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line below every row of a vertical RecyclerView except the last: colorRes colour,
 * heightRes thick, inset by insetRes on the left and right.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private final int inset;

    public DividerDecoration(int colorRes, Context context, int heightRes, int insetRes) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        // The dimension resources become whole pixels once, here, so spacing and drawing use the
        // same height.
        height = context.getResources().getDimensionPixelSize(heightRes);
        inset = context.getResources().getDimensionPixelSize(insetRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last item is found by adapter position against the state's item count: with 10
        // items, position 9 gets no space and positions 0 to 8 get height each.
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) continue;
            // The line starts past the child's bottom margin, where getItemOffsets reserved its
            // space: a child with bottom 200, margin 8 and a height of 2 gets a line from 208 to
            // 210.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
