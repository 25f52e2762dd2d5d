/*
 * Checked exception that keeps the WTROption whose selection limits were found invalid, so a
 * catcher can read the option as well as the message.
 */
package com.alvero.model;

import com.alvero.waitrmenumodel.WTROption;

public class InvalidOptionStateException extends Exception {

    private WTROption mOption = null;

    public InvalidOptionStateException(WTROption option) {
        // The default message reads the option's minimum, maximum and item count, so option and
        // its item list must not be null here.
        super("Invalid option state: Minimum Selections = " + option.minimumSelected + ", Maximum Selections = " + option.maximumSelected + ", Number of Option Items = " + option.getOptionItems().size());
        mOption = option;
    }

    public InvalidOptionStateException(WTROption option, String detailMessage) {
        super(detailMessage);
        mOption = option;
    }

    public WTROption getOption() {
        return mOption;
    }
}
