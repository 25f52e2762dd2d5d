package com.alvero.model;

import com.alvero.fragment.BaseFragment2;

public abstract class WTRFragment extends BaseFragment2 {
    /**
     * Public, static and not final, so one value is shared by every subclass. getSubTag tells
     * fragment types apart.
     */
    public static String tag = WTRFragment.class.getSimpleName()+".TAG";

    /**
     * Null until setParent is called.
     */
    private WTRListener parent;
    public WTRApplication appState;

    /**
     * Get the subtag for a fragment - this should be unique for every fragment type
     */
    public abstract String getSubTag();

    protected WTRListener getParent() {
        return parent;
    }

    public void setParent(WTRListener parent) {
        this.parent = parent;
    }

}
