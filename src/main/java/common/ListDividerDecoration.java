package common;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The list divider: androidx's DividerItemDecoration, with the same arguments.
 */
public class ListDividerDecoration extends DividerItemDecoration
{
    public ListDividerDecoration(final Context context, final int orientation) {
        super(context, orientation);
    }
}
