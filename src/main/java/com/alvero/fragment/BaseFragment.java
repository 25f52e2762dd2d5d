package com.alvero.fragment;

import android.support.v4.app.Fragment;

/**
 * Base class of the app's plain fragments.
 */
public abstract class BaseFragment extends Fragment {
}
