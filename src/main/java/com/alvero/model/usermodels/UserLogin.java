/*
 * Body of a login request that Gson writes with email, password and identity keys. An email login
 * fills the first two, and an identity login fills identity.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Login by email and password, or by a linked identity.
 */
public class UserLogin {

    @SerializedName("email")
    private String email = null;

    @SerializedName("password")
    private String password = null;

    /**
     * A nested object with the provider's uid and token, taken from UserLoginIdentity.
     */
    @SerializedName("identity")
    private UserLoginIdentity identity = null;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserLoginIdentity getIdentity() {
        return identity;
    }

    public void setIdentity(UserLoginIdentity identity) {
        this.identity = identity;
    }
}
