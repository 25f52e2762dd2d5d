package com.alvero.activity;

import android.os.Bundle;

/**
 * Base of the screens built around a ViewPager (ProfileActivity): sets the subclass's layout, which
 * carries BaseActivity's toolbar and navigation drawer; the subclass sets up its pager and tabs.
 */
public abstract class ViewPagerActivity extends BaseActivity {

    /** Returns the layout resource ID of this activity. */
    protected abstract int getLayoutResId();

    /** Whether the tabs belong to the toolbar; false when the layout holds its own tab strip. */
    protected abstract boolean isTabbed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }
}
