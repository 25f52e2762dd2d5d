package com.alvero.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out a chain's other restaurants inside a card. The card's height animation shows them all,
 * so the inner list does not scroll on its own.
 */
final class ChainLayoutManager extends LinearLayoutManager {

    ChainLayoutManager(RestaurantChainAdapter adapter, Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
