/*
 * Gson writes it as a JSON object whose only key is email, which stays null until setEmail is
 * called.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a password reset email.
 */
public class RequestResetPasswordBody {

    @SerializedName("email")
    private String email = null;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
