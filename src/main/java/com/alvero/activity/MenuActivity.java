/*
 * Hosts the menu fragment, built from the restaurant, menu and menu-group IDs and the
 * unavailable-banner settings in the launching intent's extras. The toolbar home button acts as
 * Back. A result code of 0 from a child activity shows a short toast about a menu loading problem.
 */
package com.alvero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.fragment.MenuFragment;

public class MenuActivity extends SingleFragmentActivity {
	
    // Hook methods

    @Override
    protected final String getFragmentTag() {
        return "MenuFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_menu_2;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        Bundle extras = getIntent().getExtras();
        // Missing menu and group IDs become -1, and a missing banner setting leaves it hidden with
        // the message "Delivery unavailable". restaurant_id has no explicit default, so
        // Bundle.getLong gives 0 when it is absent.
        return MenuFragment.newInstance(extras.getLong("restaurant_id"),
                extras.getLong("menu_id", -1),
                extras.getLong("menu_group_id", -1),
                extras.getBoolean("show_unavailable_banner", false),
                extras.getString("unavailable_banner_message", "Delivery unavailable"));
    }


    // Overridables

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, not requestCode. 0 equals Activity.RESULT_CANCELED, so any
        // child activity that finishes cancelled triggers the toast.
        switch (resultCode) {
            case 0:
                // Inform the user about it
                Toast.makeText(this, "There was an issue loading the menu.", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
