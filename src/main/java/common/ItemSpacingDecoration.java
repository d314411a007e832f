/*
 * Adds a gap below every RecyclerView row by converting a dp value to pixels with the display
 * density.
 */
package common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space in dp below each list row.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int spacing;
    
    public ItemSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }
    
    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // For example, spacing 8 at density 2.75 gives 22 px; the other edges are left as
        // RecyclerView passed them.
        outRect.bottom = Math.round(this.spacing * view.getResources().getDisplayMetrics().density);
    }
}
