/*
 * Connects SwipeNBuySettingsFragment's view fields to the views of an inflated layout and later
 * detaches them. The constructor needs the layout to exist already, and unbind may run at most
 * once per instance.
 */
package com.alvero.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvero.R;

public class SwipeNBuySettingsFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private SwipeNBuySettingsFragment target;

    /**
     * Each lookup throws IllegalStateException if the id is missing or the view has the wrong
     * type; the quoted field name is used only in that error message.
     */
    public SwipeNBuySettingsFragment_ViewBinding(SwipeNBuySettingsFragment swipeNBuySettingsFragment, View view) {
        this.target = swipeNBuySettingsFragment;
        swipeNBuySettingsFragment.mOneTapEnabledSwitch = Utils.findRequiredViewAsType(view, R.id.one_tap_enabled_switch, "field 'mOneTapEnabledSwitch'", Switch.class);
        swipeNBuySettingsFragment.mTenButton = Utils.findRequiredViewAsType(view, R.id.one_tap_ten_button, "field 'mTenButton'", Button.class);
        swipeNBuySettingsFragment.mFiftenButton = Utils.findRequiredViewAsType(view, R.id.one_tap_fifteen_button, "field 'mFiftenButton'", Button.class);
        swipeNBuySettingsFragment.mTwentyButton = Utils.findRequiredViewAsType(view, R.id.one_tap_twenty_button, "field 'mTwentyButton'", Button.class);
        swipeNBuySettingsFragment.mTwentyFiveButton = Utils.findRequiredViewAsType(view, R.id.one_tap_twenty_five_button, "field 'mTwentyFiveButton'", Button.class);
        swipeNBuySettingsFragment.mTelephoneNumberRecyclerView = Utils.findRequiredViewAsType(view, R.id.one_tap_telephone_recyclerview, "field 'mTelephoneNumberRecyclerView'", RecyclerView.class);
        swipeNBuySettingsFragment.mAddressRecyclerView = Utils.findRequiredViewAsType(view, R.id.one_tap_address_recyclerview, "field 'mAddressRecyclerView'", RecyclerView.class);
        swipeNBuySettingsFragment.mCreditCardRecyclerView = Utils.findRequiredViewAsType(view, R.id.one_tap_card_recyclerview, "field 'mCreditCardRecyclerView'", RecyclerView.class);
        // mLoadingView is bound as a plain View, so no type check is made.
        swipeNBuySettingsFragment.mLoadingView = Utils.findRequiredView(view, R.id.fragment_one_tap_loadingView, "field 'mLoadingView'");
    }

    @Override
    public void unbind() {
        SwipeNBuySettingsFragment target = this.target;
        // A second unbind call fails this check, because target is cleared just below before any
        // field is nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the fragment's references to views from the discarded
        // layout.
        target.mOneTapEnabledSwitch = null;
        target.mTenButton = null;
        target.mFiftenButton = null;
        target.mTwentyButton = null;
        target.mTwentyFiveButton = null;
        target.mTelephoneNumberRecyclerView = null;
        target.mAddressRecyclerView = null;
        target.mCreditCardRecyclerView = null;
        target.mLoadingView = null;
    }
}
