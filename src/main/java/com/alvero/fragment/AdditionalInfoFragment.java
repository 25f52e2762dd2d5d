/*
 * Shows a fixed additional-info layout and reads a date-of-birth string from its arguments; it
 * makes no network requests, so both subscription hooks are empty.
 */
package com.alvero.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvero.R;

public final class AdditionalInfoFragment extends BaseFragment2 {

  private String dateOfBirth;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Arguments are required, because a null bundle throws on the next line; a missing date
    // becomes the empty string.
    Bundle args = getArguments();
    dateOfBirth = args.getString("com.alvero.fragments.additional_info_fragment.dob", "");
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View fragView = inflater.inflate(getLayoutResId(), container, false);

    return fragView;
  }

  @Override public int getLayoutResId() {
    return R.layout.fragment_additional_info;
  }

  @Override protected void subscribeForNetworkRequests() {

  }

  @Override protected void unsubscribeFromNetworkRequests() {

  }
}
