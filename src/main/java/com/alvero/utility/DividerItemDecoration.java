package com.alvero.utility;

import android.content.Context;

/**
 * The theme's list divider (android:listDivider) under each row of a vertical RecyclerView.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
