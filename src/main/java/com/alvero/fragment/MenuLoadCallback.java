package com.alvero.fragment;

import android.view.View;

import com.alvero.service.WTRAPIv2Service;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;

import java.util.Map;

/**
 * Marks the menu as downloaded when its backbone arrives, and opens it if "View menu" was tapped
 * while it was loading. A failure is kept, so the next tap fetches the menu again.
 */
final class MenuLoadCallback implements WTRAPIv2Service.CompletionHandler {
    private final RestaurantInfoFragment fragment;

    MenuLoadCallback(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void apiRequestCompleted(int statusCode, Map<Class<?>, Object> result) {
        fragment.menuDownloaded = true;
        if (fragment.menuFlag) {
            fragment.menuFlag = false;
            fragment.loadingView.setVisibility(View.GONE);
            MenuClickListener.openMenu(fragment);
        }
    }

    @Override
    public void apiRequestFailed(int statusCode, String errorMessage) {
        fragment.menuLoadFailed = true;
        if (fragment.menuFlag) {
            fragment.menuFlag = false;
            fragment.loadingView.setVisibility(View.GONE);
            if (fragment.isAdded()) {
                ErrorToaster.getInstance().showError(fragment.getActivity(), new HttpResponseException(errorMessage));
            }
        }
    }
}
