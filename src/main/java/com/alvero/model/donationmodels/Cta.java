/*
 * Gson model of the call-to-action button of a Promotion: its label and two colour strings, each
 * null when absent from the JSON.
 */
package com.alvero.model.donationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Call-to-action button of a promotion. Colours are strings like "#FF0000".
 */
public class Cta {

    @SerializedName("text")
    private String text = null;

    /**
     * Stored unparsed, as sent; nothing here checks its format.
     */
    @SerializedName("text_color")
    private String textColor = null;

    /**
     * Background colour, in the same string form as textColor.
     */
    @SerializedName("bg_color")
    private String bgColor = null;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
