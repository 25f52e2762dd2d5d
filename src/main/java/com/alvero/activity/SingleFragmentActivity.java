package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.alvero.R;

/**
 * Base class for all activity classes that contain a single {@link Fragment}.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    protected boolean showHomeByDefault = false;

    /**
     * Subclasses override this or set showHomeByDefault before onCreate reads it.
     */
    protected boolean showsHomeButton() {
        return showHomeByDefault;
    }

	/**
	 * Creates a new instance of {@link SingleFragmentActivity}
	 */
	protected SingleFragmentActivity() {
		super();
	}

	/** Returns the string tag to use for the fragment. */
	protected String getFragmentTag() {
		return null;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate returns, so BaseActivity.onCreate still runs with the
        // earlier value of drawerEnabled.
        drawerEnabled = showsHomeButton();
		setContentView(getLayoutResId2());
		
		final FragmentManager fm = getSupportFragmentManager();
		// After recreation the FragmentManager has already restored the old fragment here, so a
		// new one is built only on first creation and a rotation never stacks a second copy.
		Fragment fragment = fm.findFragmentById(getContainerId());
		
		if (null == fragment) {
			fragment = refreshNavigationState();
			// commit is asynchronous, so the fragment's views do not exist yet when a subclass
			// onCreate continues.
			fm.beginTransaction().add(getContainerId(), fragment, getFragmentTag()).commit();
		}
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves exactly like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * This method should return the {@link Fragment} to load into this activity.
	 */
	protected abstract Fragment refreshNavigationState();
	
	/** Returns the layout resource ID of this activity */
	protected int getLayoutResId2() {
		return R.layout.activity_fragment;
	}

	/** Returns the ID of the container for the {@link Fragment} in the activity's layout file */
	protected int getContainerId() {
		return R.id.fragmentContainer;
	}
}
