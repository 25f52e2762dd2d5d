/*
 * Saves the search distance picked in the settings dialog. On a click of the save button it closes
 * the dialog, reads which radio button in the group is checked, and writes the first word of that
 * button's label to the default shared preferences. One instance is built each time the settings
 * card opens the dialog.
 */
package com.alvero.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class SearchDistanceSaveListener implements View.OnClickListener {
    private final SettingsFragment fragment;
    private final AlertDialog dialog;
    private final Button button;
    private final View dialogView;
    private final RadioGroup group;

    SearchDistanceSaveListener(SettingsFragment settingsFragment, AlertDialog dialog, Button saveButton, View root, RadioGroup searchDistanceGroup) {
        this.fragment = settingsFragment;
        this.dialog = dialog;
        this.button = saveButton;
        this.dialogView = root;
        this.group = searchDistanceGroup;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

        // A button may be unchecked here. The dialog preselects one only for the known distances.
        int selectedId = group.getCheckedRadioButtonId();
        // RadioGroup returns -1 when nothing is checked; the dialog then just closes and the
        // stored setting stays as it was.
        if (selectedId == -1) {
            return;
        }

        // find the radiobutton by returned id
        RadioButton radioButton = (RadioButton) dialogView.findViewById(selectedId);
        String chosenValue = radioButton.getText().toString();
        // Only the first space-separated word is kept, so a label such as "10 miles" stores "10".
        String[] segments = chosenValue.split(" ");

        String searchSetting = segments[0];

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        // The value is stored as a string, and commit() writes it before returning.
        settings.edit().putString("pref_search_setting_v2", searchSetting).commit();}
}
